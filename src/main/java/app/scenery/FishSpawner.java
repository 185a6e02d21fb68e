/*
 * An invisible zone with gravity and collisions off that launches a Fish every 1 to 6 seconds.
 * Each fish starts at a random x within the zone's width, at the zone's y, and jumps upward toward
 * the center.
 */
package app.scenery;

import com.badlogic.gdx.math.MathUtils;

import app.collision.GameActor;

/**
 * Spawn jumping fish at random times within its width
 */
public class FishSpawner extends GameActor {

	private float spawnTimer;

	public FishSpawner(float w, float h) {
		setBodySize(w, h);
		setActorCollisions(false);
		setBoardCollisions(false);
		setGravityScale(0);

		spawnTimer = MathUtils.random(1f, 6f);
	}

	private void spawnFish() {
		Fish fish = new Fish();
		fish.setX(getX() + MathUtils.random(-getWidth()/2, getWidth()/2));
		fish.setY(getY());
		fish.setVelocityY(MathUtils.random(300, 400));
		// Fish left of center get a rightward speed and the rest a leftward one, so x = center -
		// 30 gives +100 to +200.
		if(fish.getX() < getX()) {
			fish.setVelocityX(MathUtils.random(100, 200));
		} else {
			fish.setVelocityX(MathUtils.random(-200, -100));
		}

		// add to level
		getWorld().addActor(fish);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		spawnTimer -= dt;
		if(spawnTimer < 0) {
			spawnTimer = MathUtils.random(1f, 6f);
			spawnFish();
		}
	}
}
