/*
 * Runs a level around a CrocodileBoss whose state events drive the action. On its rise state the
 * boss is clamped between the limits and picks up one enemy; on hover it launches one nearby
 * object. act2 pins any carried enemy to the boss every frame and, once a second, points grounded
 * enemies' JitterChaseBehavior at the boss. Each carry or launch ends through one-shot scheduler
 * calls that restore the actor after 0.5 s and shake the camera at 0.3 s.
 */
package game.scene;

import app.collision.GameActor;
import app.ai.JitterChaseBehavior;
import app.screen.BaseScreen;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import game.enemy.BaseEnemy;
import game.enemy.CrocodileBoss;
import game.objects.GameObject;

// The boss is kept between the "lim_left" and "lim_right" map rectangles, carries the
// grounded enemy nearest to the camera and throws nearby objects into the air.
public class LiftLevel extends TensionScreen {
	
	/**
	 * The CrocodileBoss, set when it is added; the other methods read it without a null check.
	 */
	private BaseEnemy player4;
	/**
	 * Enemy being carried, or null; lockNearestTarget sets it and releaseTarget clears it.
	 */
	private BaseEnemy grabbedTarget;
	/**
	 * Inner edges of the limit rectangles: the right edge of lim_left and the left edge of
	 * lim_right.
	 */
	private float leftLimit, rightLimit;
	/**
	 * Starts at 0, so the first pull happens on the first frame.
	 */
	private float pullTimer;
	private final Vector2 scratchVector = new Vector2();

	public LiftLevel(String name, Config config) {
		super(name, config);
	}

	@Override
	protected void onActorAdded(GameActor entity) {
		super.onActorAdded(entity);
		
		if (entity instanceof CrocodileBoss) {
			player4 = (BaseEnemy)entity;
		}
	}
	
	@Override
	protected void act2(float dt) {
		super.act2(dt);
		
		// Runs every frame so the carried enemy follows the boss; its y is kept at 0 or above.
		if (grabbedTarget != null) {
			grabbedTarget.setCollidable(false);
			grabbedTarget.setX(player4.getX());
			grabbedTarget.setY(player4.getY()); // base position
			// set baseEnemy hover above
			grabbedTarget.setY(player4.getHeadY());
			
			if (grabbedTarget.getY() < 0)
				grabbedTarget.setY(0);
		}
		
		pullTimer -= dt;
		// Reset to 1 rather than increased by 1, so a long frame never causes back-to-back pulls.
		if (pullTimer < 0) {
			pullTimer = 1;
			applyLiftPull();
		}
	}
	
	@Override
	protected void createEntityFromObject(MapObject mapObject) {
		super.createEntityFromObject(mapObject);
		
		if (mapObject instanceof RectangleMapObject) {
			RectangleMapObject cur = (RectangleMapObject)mapObject;
			Rectangle rect = cur.getRectangle();
			
			if (mapObject.getName().equals("lim_left")) {
				leftLimit = rect.x + rect.width;
			} else if (mapObject.getName().equals("lim_right")) {
				rightLimit = rect.x;
			}
		}
	}
	
	private void lockNearestTarget() {
		Array<BaseEnemy> list = new Array<BaseEnemy>();
		for (GameActor actor : actorList) {
			if (actor instanceof BaseEnemy) {
				BaseEnemy enemy = (BaseEnemy)actor;
				if (enemy != player4 && enemy.isOnGround() && enemy.isAlive()) {
					list.add(enemy);
				}
			}
		}
		
		BaseEnemy nearest = null;
		float dx = 0;
		// Ties keep the earlier enemy. With camera x 500 and enemies at 420 and 590, d is -80 and
		// 90, so the one at 420 is carried.
		for (BaseEnemy c : list) {
			float d = c.getX() - camera.position.x;
			if (nearest == null || Math.abs(d) < Math.abs(dx)) {
				nearest = c;
				dx = d;
			}
		}
		
		if (nearest != null) {
			// The boss jumps to the target's x, and the target stays inactive until releaseTarget
			// runs 0.5 s later.
			player4.setX(nearest.getX());
			grabbedTarget = nearest;
			nearest.setActive(false);
			
			scheduler.addOneShot(0.5f, () -> {
				releaseTarget();
			});
			
			scheduler.addOneShot(0.3f, () -> {
				cooldownAfterDrop();
			});
		}
	}
	
	private void applyLiftPull() {
		for (GameActor actor : actorList) {
			if (actor instanceof BaseEnemy) {
				BaseEnemy enemy = (BaseEnemy)actor;
				
				if (enemy.isOnGround()) {
					JitterChaseBehavior chase = (JitterChaseBehavior)enemy.findEffect(JitterChaseBehavior.class);
					if (chase != null) {
						chase.setTarget(player4);
						chase.setSpreadY(130);
					}
				}
			}
		}
	}
	
	private void releaseTarget() {
		// Undoes the carry: collision and activity return, vertical speed is zeroed, the grab link
		// is cleared and idle is restored.
		grabbedTarget.setCollidable(true);
		grabbedTarget.setVelocityY(0);
		grabbedTarget.setActive(true);
		grabbedTarget.setGrabbed(null);
		grabbedTarget.returnToIdle();
		grabbedTarget = null;
	}
	
	private void cooldownAfterDrop() {
		shakeCamera(0.6f);
	}
	
	private static void freeObject(GameActor actor) {
		actor.setCollidable(true);
		actor.setActive(true);
	}
	
	private void cooldownAfterSpawn() {
		shakeCamera(0.6f);
	}
	
	@Override
	protected void handleAction(BaseEnemy enemy, int stage, BaseScreen.ScreenData aux) {
		super.handleAction(enemy, stage, aux);
		
		// Clamp example: with leftLimit 100, width 80 and left edge 90, x becomes 140, which puts
		// the left edge on 100.
		if (stage == CrocodileBoss.RISE_STATE) { // lock targets
			if (enemy.getLeft() < leftLimit) {
				enemy.setX(leftLimit + enemy.getWidth() / 2);
			}
			
			if (enemy.getRight() > rightLimit) {
				enemy.setX(rightLimit - enemy.getWidth() / 2);
			}
			
			lockNearestTarget();
		} else if (stage == CrocodileBoss.SPAWN_STATE) {
			if (enemy.getLeft() < leftLimit) {
				enemy.setX(leftLimit + enemy.getWidth() / 2);
			}
			
			if (enemy.getRight() > rightLimit) {
				enemy.setX(rightLimit - enemy.getWidth() / 2);
			}
		} else if (stage == CrocodileBoss.HOVER_STATE) { // drop objects
			for (GameActor actor : actorList) {
				if (actor instanceof GameObject) {
					if (!actor.isDisabled() && actor.isActive()) {
						scratchVector.x = actor.getX() - player4.getX();
						scratchVector.y = actor.getY() - player4.getY();
						float distance = (float)scratchVector.len2();
						// Squared distance is compared with 150 squared (22500), so no square root
						// is needed.
						if (distance < 150 * 150) {
							GameActor top = findActorById(214);
							if (top != null) {
								actor.setY(top.getTop() + 2);
							}
							
							// The object leaves play at y 1100 with a random vertical velocity
							// between -400 and 400, and freeObject brings it back after 0.5 s.
							actor.setActive(false);
							actor.setCollidable(false);
							actor.setY(1100);
							actor.setVelocityY(MathUtils.random(-400f, 400f));
							
							scheduler.addOneShot(0.5f, () -> {
								freeObject(actor);
							});
							
							scheduler.addOneShot(0.3f, () -> {
								cooldownAfterSpawn();
							});
							
							// At most one object is launched per hover event.
							break;
						}
						
					}
				}
			}
		}
	}
}
