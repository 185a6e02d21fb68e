/*
 * Draws a strip of lava tiles that scrolls left inside a clipping group while on screen. It fires
 * TICK_EVENT at an interval that gets shorter as the pool gets wider; the timer starts at zero, so
 * the first tick comes on the first update.
 */
package app.game;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.screen.ClippedGroup;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class LavaPool extends GameActor {

	public static final int TICK_EVENT = IdGenerator.nextId();
	
	private Group lavaGroup;
	private float tileWidth;
	private float resetTimer;
	private float resetInterval = 1.f;
	
	private ClippedGroup baseImage;
	
	public LavaPool(float width)
	{
		setSize(width, 32);
		setGravityScale(0);
		setCollidable(false);
		
		// 64 divided by the width, so a 256-wide pool ticks every 0.25 seconds.
		resetInterval = (64.0f / getWidth()) ;
		
		baseImage = new ClippedGroup(width, getHeight());
		addActor(baseImage);
		baseImage.setX(-getWidth()/2);
		baseImage.setY(-getHeight()/2);
		buildLava();
	}
	
	private void buildLava() {
		lavaGroup = new Group();
		lavaGroup.setTransform(false);
		
		float x = 0;
		float right = 0;
		while (right < this.getWidth()) {
			
			Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "lava");
			tileWidth = image.getWidth();
			lavaGroup.addActor(image);
			image.setX(x);
			// Tiles overlap by 2 units. One extra tile past the width keeps the row covering the
			// pool after it has scrolled left by a tile width.
			x += image.getWidth() - 2;
			right = image.getRight();
		}
		
		Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "lava");
		lavaGroup.addActor(image);
		image.setX(x);
		
		baseImage.addActor(lavaGroup);
	}

	@Override
	public void update(float dt)
	{
		super.update(dt);
		
		if (isOnScreen()) {
			lavaGroup.setX(lavaGroup.getX() - 25 * dt);
			// Once the group has moved more than a tile width to the left, it is shifted back by a
			// tile width while keeping the remainder, so the scroll goes on without a jump.
			float right = tileWidth + lavaGroup.getX();
			if (right < 0) {
				lavaGroup.setX(right);
			}
		}
		
		resetTimer -= dt;
		if (resetTimer < 0) {
			resetTimer = resetInterval;
			fireEvent(TICK_EVENT);
		}
	}
}
