/*
 * A 15-unit-high water strip that draws two tiled, scrolling wave layers inside a clipped group.
 * It fires splash events when things cross it. Overlaps from a BoardSlot, CharacterActor, Fish or
 * Frog that pass speed checks call spawnSplash. spawnSplash records a position near the other
 * actor and fires splashNeutral, splashPositive or splashNegative by the sign of the direction. A
 * 0.2 s cooldown, counted down only while the surface is awake, allows one splash per window.
 */
package game.level;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.BoardSlot;
import app.screen.ClippedGroup;
import app.screen.ImageFactory;
import app.scenery.Fish;
import app.scenery.Frog;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import game.enemy.CharacterActor;

public class WaterSurface extends GameActor
{
	public static final int splashNeutral = IdGenerator.nextId();
	public static final int splashPositive = IdGenerator.nextId();
	public static final int splashNegative = IdGenerator.nextId();
	
	private float splashCooldown;
	private final float frontScrollSpeed = -10;
	private final float backScrollSpeed = -30;
	private final Vector2 splashPosition = new Vector2();
	private final Group frontLayer;
	private final Group backLayer;
	
	public WaterSurface(float width)
	{
		setTransform(false);
		setSensor(false);
		setMass(0);
		// The size is set first because the clipped group below takes getWidth and getHeight.
		setSize(width, 15);
		
		frontLayer = new Group();
		backLayer = new Group();
		
		// Tiles cover width + 128 so that a layer shifted up to 128 to the left leaves no gap;
		// front tiles overlap by 2 px.
		for (float x=0; x < width + 128; )
		{
			Image waterAnim = ImageFactory.atlasImage(Atlases.levelAtlas, "water_anim1");
			frontLayer.addActor(waterAnim);
			waterAnim.setX(x);
			x += waterAnim.getWidth() - 2;
		}

		for (float x=0; x < width + 128; )
		{
			Image waterAnim = ImageFactory.atlasImage(Atlases.levelAtlas, "water_anim2");
			backLayer.addActor(waterAnim);
			waterAnim.setX(x);
			x += waterAnim.getWidth();
		}
		
		ClippedGroup clipped = new ClippedGroup(getWidth(), getHeight());
		addActor(clipped);
		// The clip is offset by half its size, which centres it on the actor's origin.
		clipped.setX(-getWidth() / 2);
		clipped.setY(-getHeight() / 2);
		
		clipped.addActor(frontLayer);
		frontLayer.setX(0);
		frontLayer.setY(-5);
		
		clipped.addActor(backLayer);
		backLayer.setX(0);
		backLayer.setY(-3);
	}
	
	private void spawnSplash(GameActor other, int direction)
	{
		// Calls during the cooldown are dropped. A character with vy -300 and vx 400 splashes
		// once, because the second call comes too soon.
		if (splashCooldown > 0) return;
		splashCooldown = 0.2f;
		
		splashPosition.set(other.getX(), other.getCenterY() + 20);
		// direction is a velocity and only its sign matters: -350 fires splashNegative.
		if (direction > 0)
		{
			fireEvent(splashPositive);
		}
		else if (direction < 0)
		{
			fireEvent(splashNegative);
		}
		else
		{
			fireEvent(splashNeutral);
		}
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		
		if (isAwake())
		{
			frontLayer.setX(frontLayer.getX() + frontScrollSpeed * delta);
			float newX = frontLayer.getX();
			// Moving the layer back 128 once it passes -128 keeps its offset within the extra 128
			// units the tiles cover.
			if (newX < -128)
			{
				frontLayer.setX(newX + 128);
			}
			
			backLayer.setX(backLayer.getX() + backScrollSpeed * delta);
			newX = backLayer.getX();
			if (newX < -128)
			{
				backLayer.setX(newX + 128);
			}
			
			if (splashCooldown > 0) splashCooldown -= delta;
		}
	}
	
	public Vector2 getSplashPosition()
	{
		return splashPosition;
	}
	
	@Override
	public void onOverlap(GameActor other)
	{
		super.onOverlap(other);
		
		if (other instanceof BoardSlot)
		{
			BoardSlot slot = (BoardSlot)other;
			if (slot.tryAdd(this))
			{
				spawnSplash(other, 0);
			}
		}
		else if (other instanceof CharacterActor)
		{
			if (other.getVelocityY() < -200)
			{
				spawnSplash(other, 0);
			}
			if (Math.abs(other.getVelocityX()) > 280)
			{
				// The (int) cast truncates toward zero, but since |vx| > 280 the sign survives.
				spawnSplash(other, (int)other.getVelocityX());
			}
		}
		else if (other instanceof Fish)
		{
			spawnSplash(other, 0);
			// A fish moving downward through the surface is destroyed after it splashes.
			if (other.getVelocityY() < 0) other.destroy();
		}
		else if (other instanceof Frog)
		{
			if (other.getVelocityY() < -200)
			{
				spawnSplash(other, 0);
			}
			// A frog falling faster than 400 has already splashed in the check above, so the
			// cooldown drops this call. Only an upward speed above 400 reaches the event, with its
			// direction taken from the x velocity.
			if (Math.abs(other.getVelocityY()) > 400)
			{
				spawnSplash(other, (int)other.getVelocityX());
			}
		}
	}
}
