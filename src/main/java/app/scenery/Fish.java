/*
 * Fish plays a two-frame looping animation and turns its sprite each update to match its current
 * velocity angle. It removes itself when it lands while moving downward, which ends a jump such as
 * those FishSpawner launches.
 */
package app.scenery;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.Animation;
import app.screen.SpriteActor;

public class Fish extends GameActor {

private SpriteActor sprite;
private Vector2 heading = new Vector2();
	
	public Fish() {
		setBodySize(20, 20);
		
		TextureRegion[] regions = new TextureRegion[]{
				Atlases.levelAtlas.findRegion("fish1"),
				Atlases.levelAtlas.findRegion("fish2")
		};
		Animation animation = new Animation(regions);
		animation.setFrameDuration(12);
		animation.play(true);
		sprite = new SpriteActor(animation);
		addActor(sprite);
		
		setBoardCollisions(false);
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		
		// rotate to face the direction we're going
		heading.set(getVelocity());
		float degrees = heading.angleDeg(Vector2.X);
		// Only the sprite turns, not the actor, so the body used for collisions keeps its
		// orientation.
		sprite.setRotation(degrees);
	}

	@Override
	public void onLanded(Array actors) {
		super.onLanded(actors);
		
		// go away below..
		if(getLastVelocity().y < 0) {
			destroy();
		}
	}
}
