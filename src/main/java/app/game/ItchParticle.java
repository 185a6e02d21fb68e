/*
 * Makes a small particle of random scale 0.7 to 1 that stays inactive for one second, then becomes
 * active under light gravity with speed capped at 30. It is destroyed on its first collision or on
 * contact with a CatchArea.
 */
package app.game;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import game.level.CatchArea;

public class ItchParticle extends GameActor {

	private float lifetime;
	
	public ItchParticle()
	{
		float s = MathUtils.random(0.7f, 1.0f);
		setBodySize(20 * s, 20 * s);
		
		Actor img = ImageFactory.atlasImage(Atlases.levelAtlas, "itch_particle");
		img.setScale(s);
		addActor(img);
		// Offsets the image by half its scaled size so it is centred on the actor.
		img.setX(-img.getWidth() * s/ 2);
		img.setY(-img.getHeight() * s / 2);
		
		setGravityScale(0.1f);
		
		setMaxSpeed(30);
		
		setActive(false);
		
		lifetime = 1.f;
	}
	
	@Override
	public void update(float dt)
	{
		super.update(dt);
		if (lifetime > 0) {
			lifetime -= dt;
			if (lifetime <= 0) {
				setActive(true);
			}
		}
	}
	
	@Override
	public void onCollision(Array items) {
		super.onCollision(items);
		destroy();
	}
	
	@Override
	public void onContact(GameActor other) {
		if (other instanceof CatchArea) {
			destroy();
		}
		super.onContact(other);
	}
}
