/*
 * Steers the owner along a path toward a followed actor. Once per second, replan either fires
 * 32000 when the follower is reachable and within arriveRadius, or picks a free spot near the
 * follower and asks the stage for a path to it via addPathTarget. setPath receives the resulting
 * flat list of x,y pairs, and followPath accelerates the owner toward the current pair each
 * update.
 */
package app.ai;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.events.IdGenerator;

import game.level.LevelScreen;

public class PathFollower extends Behavior {
	public static final int EVENT_PATH_DONE = IdGenerator.nextId();

	private float maxSpeed = 200;
	private final Array path = new Array();
	private float arriveRadius = 64;
	private final Vector2 tmpVec = new Vector2();
	private int pointIndex;
	private float replanTimer;
	private LevelScreen stage;
	private GameActor follower;
	private float offsetX;
	private float offsetY;

	public PathFollower(LevelScreen stage, GameActor target, float offsetX, float offsetY) {
		this.stage = stage;
		this.follower = target;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	private void replan() {
		// The distance test runs only when canReach succeeds; otherwise a new target is always
		// requested.
		if (stage.canReach(owner, follower, 30, arriveRadius)) {
			float dx,dy;
			dx = follower.getX() - owner.getX();
			dy = follower.getY() - owner.getY();
			if (dx * dx + dy * dy < arriveRadius * arriveRadius) {
				fire(32000);
				return;
			}
		}
		// step down until the spot is free of static geometry
		float y = follower.getY() + offsetY;
		float x = 0;
		// Starts offsetY above the follower and lowers y in 10-unit steps until isFreeOfStatic
		// accepts the point at the follower's x.
		while (!stage.isFreeOfStatic(follower.getX(), y, -1)) {
			y -= 10;
		}
		// search sideways
		if (follower.getScaleX() > 0) {
			// Starts 200 units on the side the follower faces and steps back toward it by 10. For
			// example, facing right from x = 500 it tries 700, 690, and so on until the point is
			// free.
			x = follower.getX() + 200;
			while (!stage.isFreeOfStatic(x, y, -1)) {
				x -= 10;
			}			
		} else {
			x = follower.getX() - 200;
			while (!stage.isFreeOfStatic(x, y, -1)) {
				x += 10;
			}
		}		
		// offsetX is applied after the sideways search, whereas offsetY was applied before the
		// downward search.
		stage.addPathTarget(owner, x + offsetX, y);
	}
	private void followPath(float dt) {
		if (path.size == 0) return;
		if (pointIndex > path.size - 1) return;
		// path is flat, so pointIndex indexes an x and pointIndex+1 its y; it advances by 2.
		float pathX = (Float) path.get(pointIndex);
		float pathY = (Float) path.get(pointIndex+1);
		tmpVec.set(pathX, pathY);
		tmpVec.sub(owner.getX(), owner.getY());
		// The distance is measured before tmpVec is resized into the 1000*dt acceleration step.
		float dist2 = tmpVec.len2(); 
		tmpVec.setLength(dt * 1000);
		Vector2 vel = owner.getVelocity();
		vel.add(tmpVec);
		float x = vel.len2();
		if (x > maxSpeed * maxSpeed) {
			vel.setLength(maxSpeed);
		}
		owner.setVelocity(vel);
		// close enough, go to next point
		float distanceValue = pointIndex == path.size - 2 ? arriveRadius : 30;
		if (dist2 < distanceValue * distanceValue) {
			pointIndex += 2;
		}
	}

	@Override
	public void update(float dt) {
		replanTimer -= dt;
		if (replanTimer < 0) {
			replanTimer = 1;
			replan();
		}
		followPath(dt);
	}
	public GameActor getTarget() {
		return follower;
	}
	public void setPath(Array path) {
		// An empty path fires EVENT_PATH_DONE but still clears the old path and resets pointIndex.
		if (path.size == 0) {
			fire(EVENT_PATH_DONE);
		}
		this.path.clear();
		this.path.addAll(path);

		pointIndex = 0;
	}
	public void setArriveRadius(float arriveRadius) {
		this.arriveRadius = arriveRadius;
	}
	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

}
