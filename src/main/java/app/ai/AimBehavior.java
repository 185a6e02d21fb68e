/*
 * Every half second, sets the character owner's move direction toward the target, or to 0 to stop.
 * It moves only while the target is within 300 units vertically and the horizontal gap lies
 * strictly between minDistance and maxDistance. attach must run first, because update drives the
 * owner through the CharacterActor reference stored there.
 */
package app.ai;

import app.collision.GameActor;

import game.enemy.CharacterActor;

public class AimBehavior extends Behavior {
	private float timer;
	private float maxDistance = 600;
	private float minDistance = 120;
	private GameActor target;
	private CharacterActor driver;

	public AimBehavior(GameActor target) {
		this.target = target;
	}

	@Override
	public void attach(GameActor owner) {
		super.attach(owner);
		driver = null;
		if (owner instanceof CharacterActor) {
			driver = (CharacterActor) owner;
		}		
	}
	@Override
	public void update(float dt) {
		// timer starts at 0, so the first update decides at once and later decisions come every
		// 0.5 s.
		timer -= dt;
		if (timer < 0) {
			timer = .5f;
			float distX = target.getX() - owner.getX();		
			float distY = target.getCenterY() - owner.getCenterY();
			if (Math.abs(distY) < 300) {
				// With the defaults, a horizontal gap of 300 moves toward the target, while gaps
				// of 100 or 700 stop the owner.
				if (Math.abs(distX) > minDistance && Math.abs(distX) < maxDistance) {
					if (distX > 0) {
						driver.setMoveDirection(1);
					} else {
						driver.setMoveDirection(-1);
					}			
				} else {
					driver.setMoveDirection(0);
				}
			} else {
				driver.setMoveDirection(0);
			}
		}
	}
	public GameActor getTarget() {
		return target;
	}
	public void setMaxDistance(float maxDistance) {
		this.maxDistance = maxDistance;
	}
	public void setMinDistance(float minDistance) {
		this.minDistance = minDistance;
	}
	
}
