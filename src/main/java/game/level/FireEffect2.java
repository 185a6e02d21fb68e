/*
 * A small projectile carrying a fire particle effect. When hit, it fires its hit event, then stops
 * moving, colliding and emitting, and destroys itself once a 0.1-second countdown runs out.
 */
package game.level;

import app.screen.ParticleEffectActor;

public class FireEffect2 extends Projectile {
	private float remaining;
	private final ParticleEffectActor fire;

	public FireEffect2() {
		setBodySize(10, 10);
		setDrag(0);
		fire = ParticleCache.getInstance().createEffectActor("particle/fire8.p");
		addActor(fire);
		setSpreadX(2);
	}

	private void start(float duration) {
		setActive(false);
		setVelocity(0, 0);
		setCollidable(false);
		setDrag(0);
		fire.stop();
		remaining = duration;
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// remaining stays 0 until a hit calls start, so the countdown runs only after a hit.
		if (remaining > 0) {
			remaining -= delta;
			if (remaining <= 0) {
				destroy();
			}
		}
	}

	@Override
	public void hitWithEffect(int type) {
		fireEvent(hitType);
		start(0.1f);
	}
}
