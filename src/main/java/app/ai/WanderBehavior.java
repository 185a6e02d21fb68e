/*
 * Drifts the owner around a home box of rangeX by rangeY with gravity off. A new wander point is
 * chosen every 4 s, on arriving within 30 units, or after hitting static geometry, and points
 * inside enemies are avoided. The owner accelerates by 300 per second toward the point, capped at
 * maxSpeed. While falling onto a debris actor it overlaps, it stops vertically and picks a point
 * not below itself. Enemy and debris lists are copied from the level on the first update with a
 * world.
 */
package app.ai;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.game4.HitResult;

import game.enemy.CharacterActor;
import game.level.LevelScreen;

import java.util.Iterator;

public class WanderBehavior extends Behavior {
	/**
	 * Countdown to the next wander point; below zero, update picks one.
	 */
	private float stunTimer;
	private float maxSpeed = 100;
	private final Vector2 wanderTarget = new Vector2();
	private final Vector2 tmpVec = new Vector2();
	private final Vector2 home = new Vector2();
	private float rangeX = 640;
	private float rangeY = 128;
	private Array obstacles;
	private Array targets;

	public WanderBehavior() {
	}
	private void acquireTarget() {
		if (targets != null) {
			for (Iterator iter = targets.iterator(); iter.hasNext();) {
				GameActor ga = (GameActor) iter.next();
				// Triggers only while the owner overlaps debris, is above it and is moving down.
				if (owner.getWorld().overlaps(owner, ga) && owner.getY() > ga.getY() && owner.getVelocityY() < 0) {
					pickWanderPoint();
					// A point drawn below it (always so once it is more than rangeY / 2 above home) is
					// raised to its height.
					wanderTarget.y = Math.max(wanderTarget.y, owner.getY());
					owner.setVelocityY(0);
					break;
				}
			}
		}
	}

	private void pickWanderPoint() {
		// A home of (0,0) is treated as unset and replaced by the current position.
		if (home.isZero()) {
			home.set(owner.getX(), owner.getY());
		}
		// With the defaults, the point falls within ±320 horizontally and ±64 vertically of home.
		wanderTarget.set(
				home.x + MathUtils.random(-rangeX / 2, rangeX / 2),
				home.y + MathUtils.random(-rangeY / 2, rangeY / 2)
				);
		int trials = 0;
		// Blocked points are nudged by further random offsets, which can leave the box. After 52
		// nudges the last point is kept even if it is still blocked.
		while (isBlocked(wanderTarget.x, wanderTarget.y)) {
			wanderTarget.x += MathUtils.random(-rangeX / 2, rangeX / 2);
			wanderTarget.y += MathUtils.random(-rangeY / 2, rangeY / 2);
			if (trials++ > 50) {
				break;
			}
		}
	}
	/** The point the wander box is centred on. */
	public void setCenter(float x, float y) {
		home.set(x, y);
	}

	/** The height of the wander box. */
	public void setHeightLimit(float height) {
		rangeY = height;
	}

	private boolean isBlocked(float x, float y) {
		if (obstacles != null) {
			for (Iterator iter = obstacles.iterator(); iter.hasNext();) {
				GameActor enemy = (GameActor) iter.next();
				if (enemy.containsPoint(x, y)) {
					return true;
				}
			}
		}
		return false;
	}
	

	@Override
	public void onEvent(HitResult result) {
		super.onEvent(result);
		// Hitting static geometry forces a new wander point on the next update; landing on ground
		// gives an upward speed of 40.
		if (result == HitResult.hitStatic) {
			stunTimer = 0;
		} else if (result == HitResult.hitGround) {
			owner.setVelocityY(40);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			owner.setGravityScale(0);
		}
	}
	@Override
	public void attach(GameActor owner) {
		super.attach(owner);
		if (owner instanceof CharacterActor) {
			// Overrides any home set earlier through setCenter or setHome.
			home.set(owner.getX(), owner.getY());
		}
	}
	@Override
	public void update(float dt) {
		if (obstacles == null && owner != null && owner.getWorld() != null) {
			obstacles = new Array();
			obstacles.addAll(((LevelScreen) owner.getWorld()).getEnemies());
		}
		if (targets == null && owner != null && owner.getWorld() != null) {
			targets = new Array();
			targets.addAll(((LevelScreen) owner.getWorld()).getDebris());
		}
		stunTimer -= dt;
		if (stunTimer < 0) {
			int trials = 0;
			// Re-picks until the point is at least 100 units from the owner, with at most 52
			// picks, then keeps the point for 4 s.
			do {
				pickWanderPoint();
				tmpVec.x = wanderTarget.x - owner.getX();
				tmpVec.y = wanderTarget.y - owner.getY();
			} while (trials++ <= 50 && tmpVec.len2() < 100 * 100);
			stunTimer = 4;
		}
		tmpVec.set(wanderTarget);
		tmpVec.sub(owner.getX(), owner.getY());
		float dist2 = tmpVec.len2(); 
		// At dt = 1/60 the step is 5 units/s per frame, and speed is capped at 100 by default.
		tmpVec.setLength(dt * 300);
		Vector2 vel = owner.getVelocity();
		vel.add(tmpVec);
		float x = vel.len2();
		if (x > maxSpeed * maxSpeed) {
			vel.setLength(maxSpeed);
		}
		owner.setVelocity(vel);
		if (dist2 < 30 * 30) { // close to target, pick a new one
			stunTimer = 0;
		} 
		acquireTarget();
	}
	/**
	 * Sets the countdown directly, so a positive value delays the first pick by that many seconds.
	 */
	public void setRetargetTime(float retargetTime) {
		this.stunTimer = retargetTime;
	}
	public void setHome(float x, float y) {
		home.set(x,y);
	}
	public void setWanderTarget(float x, float y) {
		wanderTarget.set(x,y);		
	}

	/**
	 * Sets the box size; the no-argument constructor keeps 640 by 128.
	 */
	public WanderBehavior(float rangeX, float rangeY) {
		this.rangeX = rangeX;
		this.rangeY = rangeY;		
	}
}
