/*
 * Gun actor whose barrel rotates around the turret's position and which runs a two-state loop from
 * update(). Idle (1) turns the barrel at random and fires FIRE_EVENT every 0.5 s. Aiming (2) turns
 * it toward the target, fires every 0.1 s and raises AIMED_EVENT when within aimTolerance degrees.
 * acquireTarget() sets the state on each call, by testing whether the candidate lies inside a
 * firing arc that widens as the target gets closer.
 */
package app.game3;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game2.GameAtlases;
import app.screen.ImageFactory;

public class Turret extends GameActor {
	public static final int FIRE_EVENT = IdGenerator.nextId();
	public static final int AIMED_EVENT = IdGenerator.nextId();

	protected Image barrel;
	protected float range = 160.0f;

	private Action rotateAction;
	private GameActor target;
	private float idleTimer;
	private float fireTimer;
	private float aimTimer;
	private int state;
	private float arcWidth = 120.0f;
	private float aimTolerance = 3.0f;

	public Turret() {
		setRadius(10.0f);

		barrel = ImageFactory.atlasImage(GameAtlases.mainAtlas, "enemy_cannon");
		addActor(barrel);
		barrel.setX(-30.0f);
		barrel.setY(-barrel.getHeight() / 2.0f);
		// With the image shifted 30 px left, an origin 30 px in puts the pivot on the turret's own
		// position.
		barrel.setOrigin(30.0f, barrel.getHeight() / 2.0f);

		state = 1;
	}

	private boolean isAimedAtTarget() {
		float diff = angleToTarget();
		if (Math.abs(diff) >= aimTolerance) return false;

		fireEvent(AIMED_EVENT);
		return true;
	}

	/**
	 * Signed angle from the barrel to the target, reduced modulo 360 and wrapped into ±180. For example, a target at
	 * 10° with the barrel at 350° gives -340, which wraps to 20.
	 */
	private float angleToTarget() {
		Vector2 target_pos = new Vector2();
		target_pos.x = target.getX() - getX();
		target_pos.y = target.getY() - getY();
		float angleTo = target_pos.angleDeg();
		float angleDiff = angleTo - getBarrelRotation();
		angleDiff %= 360.0f;
		if (angleDiff > 180.0f) angleDiff -= 360.0f;

		return angleDiff < -180.0f ? angleDiff + 360.0f : angleDiff;
	}

	private void updateAiming(float delta) {
		fireTimer -= delta;
		if (fireTimer < 0) {
			fireTimer = 0.1f;
			fireEvent(FIRE_EVENT);
		}

		if (target != null) {
			// A new turn starts only when none is running, so each 0.3 s turn is measured from
			// where the previous one ended.
			if ((rotateAction == null) || (!barrel.getActions().contains(rotateAction, true))) {
				rotateAction = Actions.rotateBy(angleToTarget(), 0.3f, Interpolation.sine);
				barrel.addAction(rotateAction);
			}

			aimTimer -= delta;
			// Aim is checked every 0.1 s; once the barrel is aimed, the next check waits a random
			// 1 to 2 s.
			if (aimTimer < 0) {
				aimTimer = 0.1f;
				if (isAimedAtTarget()) {
					aimTimer = MathUtils.random(1.0f, 2.0f);
				}
			}
		}
	}

	private void updateIdle(float delta) {
		idleTimer -= delta;
		if (idleTimer < 0) {
			idleTimer = MathUtils.random(1.0f, 2.0f);
			// Every 1 to 2 s a random turn of up to 150° either way starts, unless the previous
			// turn is still running.
			if ((rotateAction == null) || (!barrel.getActions().contains(rotateAction, true))) {
				rotateAction = Actions.rotateBy(MathUtils.random(-150, 150), 1.0f, Interpolation.sine);
				barrel.addAction(rotateAction);
			}
		}

		fireTimer -= delta;
		if (fireTimer < 0) {
			fireTimer = 0.5f;
			fireEvent(FIRE_EVENT);
		}
	}

	@Override
	public void update(float dt) {
		if (state == 1) updateIdle(dt);
		else if (state == 2) updateAiming(dt);

		super.update(dt);
	}

	public float getArcWidth() {
		return arcWidth;
	}

	public float getRange() {
		return range;
	}

	public GameActor getTarget() {
		return target;
	}

	public float getBarrelRotation() {
		return barrel.getRotation();
	}

	public boolean acquireTarget(GameActor theTarget) {
		// arc width, unless target is too near
		if (theTarget != null) {
			Vector2 target_pos = new Vector2();
			target_pos.x = theTarget.getX() - getX();
			target_pos.y = theTarget.getY() - getY();
			float arc = getArcWidth();
			// Squared distances avoid a square root. The 120° arc widens to 180° inside 128 px,
			// 240° inside 96 px and a full circle inside 64 px. For a target 100 px away at 80°
			// with the barrel at 0°, the arc is 180° and 80 is under 90, so the target is taken.
			if (target_pos.len2() < 128 * 128) arc = getArcWidth() * 1.5f;
			if (target_pos.len2() < 96 * 96) arc = getArcWidth() * 2.0f;
			if (target_pos.len2() < 64 * 64) arc = 360.0f;
			float angleTo = target_pos.angleDeg();
			float angleDiff = getBarrelRotation() - angleTo;
			angleDiff %= 360.0f;
			if (angleDiff > 180.0f) angleDiff -= 360.0f;
			if (angleDiff < -180.0f) angleDiff += 360.0f;
			if (Math.abs(angleDiff) < arc / 2) target = theTarget;
			else target = null;
		} else {
			target = null;
		}

		if (target != null) {
			state = 2;
			return true;
		} else state = 1;
		return false;
	}
}
