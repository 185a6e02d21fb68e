/*
 * Runs a gas emitter that alternates between an off phase and an on phase of given lengths,
 * starting off. Turning on resumes the particles and grows the actor's height to targetSize;
 * turning off stops them and shrinks it to 32. While a resize action runs, the bottom is kept at
 * the position recorded in onAdded. setEnabled(false) switches the gas off and stops the cycle
 * until it is enabled again.
 */
package app.game;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.game4.SoundManager;
import app.screen.ParticleEffectActor;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.level.ParticleCache;

/**
 * Creates a poison gas emitter that toggles on and off.
 *
 */
public class PoisonGas extends GameActor {

	private boolean gasOn = false;
	private boolean enabled = true;
	private float onDuration;
	private float offDuration;
	private ParticleEffectActor emitter;
	private float targetSize;
	private float idleSize;
	private float phaseTimer;
	private float startY;

	public PoisonGas(float onTime, float offTime, float targetSize) {
		setCollidable(false);
		setActive(false);
		setGravityScale(0);

		onDuration = onTime;
		offDuration = offTime;

		emitter = ParticleCache.getInstance().createEffectActor("particle/poison_gas");
		addActor(emitter);
		emitter.setY(-getHeight() / 2);

		this.targetSize = targetSize;
		this.idleSize = 32;

		// The gas starts off, for its off time.
		setGasActive(false);
		phaseTimer = offDuration;
		
		// Scale particle life with the target size.
		ParticleEmitter.ScaledNumericValue life = ((ParticleEmitter) emitter.getEffect().getEmitters().get(0)).getLife();
		// Particle life grows with the target height: targetSize 256 gives 900 to 980.
		float initLife = targetSize / 256 * 900.f;
		life.setLow(initLife);
		life.setHigh(initLife + 80);
	}

	private void setGasActive(boolean active) {
		if (active) {
			emitter.resume();
			// Growing takes targetSize/256 seconds, e.g. one second for 256.
			float time = targetSize / 256 * 1.f;
			addAction(Actions.sizeTo(this.getWidth(), targetSize, time));
			if (this.isOnScreen()) {
				SoundManager.getInstance().play("enemy1_ice");
			}
		} else {
			emitter.stop();
			addAction(Actions.sizeTo(this.getWidth(), idleSize, 0.3f));
		}
		// The actor is active only while the gas is on.
		setActive(active);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		if (enabled) {
			if (gasOn) {
				phaseTimer -= dt;
				if (phaseTimer < 0) {
					phaseTimer = offDuration;
					gasOn = false;
					setGasActive(false);
				}
			} else {
				phaseTimer -= dt;
				if (phaseTimer < 0) {
					phaseTimer = onDuration;
					gasOn = true;
					setGasActive(true);
				}
			}
		}
		
		// While a resize runs, the centre is moved up by half the current height so the bottom
		// stays at startY, and the emitter stays at the bottom edge.
		if (this.getActions().size > 0) {
			setY(startY + getHeight() / 2);
			emitter.setY(-getHeight() / 2);
		}

		if (isOnScreen()) {
			// Debug.
			if (ActorStage.debugDraw) {
				setDebug(true);
			}
		}
	}

	public void setEnabled(boolean e) {
		enabled = e;
		// Disabling while on switches the gas off at once and restarts the off timer; on
		// re-enabling, the cycle carries on from the off phase.
		if (!enabled) {
			if (gasOn) {
				gasOn = false;
				phaseTimer = offDuration;
				setGasActive(false);
			}
		}
	}
	
	@Override
	public void onAdded() {
		super.onAdded();
		startY = getBottom();
	}
	
}
