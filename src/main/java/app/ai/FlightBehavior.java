package app.ai;

import com.badlogic.gdx.utils.Array;

import app.collision.ActorStage;
import app.collision.GameActor;

/**
 * The flying enemy's flight controller. While on, the owner has no
 * gravity and holds its flying height: its bottom 64 above the ground under it, rising below that
 * and sinking above it (or with no ground within 1000) at 300 units/s², up to 100, as the other
 * fliers steer. The horizontal speed stays the owner's own. An owner that the level is taking out
 * (one of its removed actors) is let go.
 */
public class FlightBehavior extends Behavior {
	private final ActorStage level;
	private final Array removedActors;
	private float height = 64;
	private float maxSpeed = 100;

	public FlightBehavior(ActorStage level, Array removedActors) {
		this.level = level;
		this.removedActors = removedActors;
	}

	@Override
	public void attach(GameActor owner) {
		super.attach(owner);
		owner.setGravityScale(0);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			owner.setGravityScale(0);
		}
	}

	@Override
	public void update(float dt) {
		if (removedActors.contains(owner, true)) {
			return;
		}
		float ground = level.castRay(owner.getX(), owner.getBottom(), 0, -1, 2, 1000);
		float vy = owner.getVelocityY();
		if (ground >= 0 && ground < height) {
			vy += 300 * dt;
		} else {
			vy -= 300 * dt;
		}
		if (vy > maxSpeed) {
			vy = maxSpeed;
		} else if (vy < -maxSpeed) {
			vy = -maxSpeed;
		}
		owner.setVelocityY(vy);
	}
}
