/*
 * Steers the owner toward a target each update with gravity held at zero. The owner accelerates by
 * acceleration per second, capped at speedScale*maxSpeed. When heightLimit is positive and a
 * downward stage ray reports a hit within it, the owner is pushed up. When a point 50 units below
 * its centre lies inside an enemy, the vertical speed is set to 10. The enemy list is copied from
 * the level on the first update that has a world.
 */
package app.ai;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.game4.HitResult;

import game.level.LevelScreen;

import java.util.Iterator;

public class SeekBehavior extends Behavior {
	private float maxSpeed = 400;
	private float acceleration = 2000;
	private float speedScale = 1;
	private float heightLimit;
	private Array obstacles;

	private final Vector2 tmpVec = new Vector2();



	private void steer(float dx, float dy, float dt) {
		tmpVec.set(dx, dy);
		// With the defaults and dt = 1/60, the step is about 33.3 units/s, and speed is capped at
		// 400.
		tmpVec.setLength(acceleration * dt);
		Vector2 vel = owner.getVelocity();
		vel.add(tmpVec);

		float x = speedScale * maxSpeed;
		if (vel.len2() > x * x) {
			vel.setLength(x);
		}
		if (heightLimit > 0) {
			ActorStage stage = owner.getWorld();
			if (stage != null) {
				float result = stage.castRay(owner.getX(), owner.getCenterY(), 0, -1, 32, 32 + heightLimit);
				// A result above -1 and no greater than heightLimit adds 1600*dt of upward speed.
				if (result > -1 && result <= heightLimit) {
					vel.y += 1600 * dt;
				}
			}
		}
		checkGround();
		owner.setVelocity(vel);
	}

	
	private void checkGround() {
		if (isBlocked(owner.getX(), owner.getCenterY() - 50)) {
			owner.setVelocityY(10);
		}
	}

	/**
	 * With no obstacle list yet, nothing counts as blocked.
	 */
	private boolean isBlocked(float x, float y) {
		if (obstacles == null) {
			return false;
		}
		for (Iterator iter = obstacles.iterator(); iter.hasNext();) {
			GameActor actor = (GameActor) iter.next();
			if (actor.containsPoint(x, y)) {
				return true;
			}
		}
		return false;
	}
	private GameActor target;

	@Override
	public void onEvent(HitResult result) {
		super.onEvent(result);
		// Landing on ground gives an upward speed of 40.
		if (result == HitResult.hitGround) {
			owner.setVelocityY(40);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			// Needs an attached owner; update also zeroes gravity on every call.
			owner.setGravityScale(0);
		}
	}

	@Override
	public void update(float dt) {
		
		// The list is a one-time snapshot, so enemies added to the level later are not treated as
		// obstacles.
		if (obstacles == null && owner != null && owner.getWorld() != null) {
			obstacles = new Array();
			obstacles.addAll(((LevelScreen) owner.getWorld()).getEnemies());
		}
		owner.setGravityScale(0);
		if (target != null) {
			steer(target.getX() - owner.getX(), target.getY() - owner.getY(), dt);
		}
	}
	public void setAcceleration(float acceleration) {
		this.acceleration = acceleration;
	}
	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	
	public void setSpeedScale(float speedScale) {
		this.speedScale = speedScale;
	}
	public void setHeightLimit(float heightLimit) {
		this.heightLimit = heightLimit;
	}
	public void setTarget(GameActor target) {
		this.target = target;
	}
}
