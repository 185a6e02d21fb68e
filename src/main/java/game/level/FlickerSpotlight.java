/*
 * A non-colliding spotlight image. While awake its alpha flickers: each random period of 0.1 to
 * 0.4 s ends with 0.05 s at alpha 0.4, and stays at 0.7 otherwise.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;

public class FlickerSpotlight extends GameActor {

	private float flickerTimer;
	
	public FlickerSpotlight(float width, float height) {
		setBodySize(width, height);
		setCollidable(false);
		setGravityScale(0);
				
		Actor ai = ImageFactory.atlasImage(Atlases.levelAtlas, "finish_spotlight");
		addActor(ai);
		ai.setY(-height/2 - 20);
		ai.setX(width/2 - ai.getWidth() + 34);
		
		maxFallSpeed = 100f;
	}
	
	@Override
	public void update(float dt) {
		super.update(dt);

		if (isAwake()){
			flickerTimer -= dt;
			if (flickerTimer < 0.05)
				getColor().a = 0.4f;
			else
				getColor().a = 0.7f;
			
			// The timer starts at 0, so the first awake frame is dim and then draws a fresh
			// period.
			if (flickerTimer < 0)
				flickerTimer = MathUtils.random(0.1f, 0.4f);
		}
	}
}
