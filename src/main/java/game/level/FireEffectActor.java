/*
 * A fire effect that grows with its own elapsed time. Once per second it restarts the particle
 * effect at a larger scale and fires event 1 with the progress from 0 to 1. After five seconds it
 * marks itself burned out and stops updating the fire.
 */
package game.level;

import app.collision.GameActor;
import app.screen.BaseScreen;
import app.screen.ParticleActor;

public class FireEffectActor extends GameActor {

	private float time;
	private final ParticleActor particles;
	/**
	 * Starting far in the past means the first awake update spawns at once.
	 */
	private float lastSpawnTime = -10;
	private boolean burnedOut;
	
	
	public FireEffectActor() {
		setGravityScale(0);
		setPhysicsEnabled(false);
		setCollidable(false);
		particles = ParticleCache.getInstance().createParticleActor("particle/fire8.p");
		addActor(particles);
	}

	private void updateFire(){
		if (!isAwake())
			return;
		if (isBurnedOut())
			return;
		
		final float SPAWN_INTERVAL = 1.f;
		if (time < lastSpawnTime + SPAWN_INTERVAL)
			return;
		lastSpawnTime = time;
		
		final float fireLifeTime = 5.f;
		// The clamp lets the final spawn use the full size and report progress 1 before burnedOut
		// stops further spawns.
		if (time > fireLifeTime){
			burnedOut = true;
			time = fireLifeTime;
		}
		
		// Scale grows by 0.14 per second, so it is 0.3 at time 0 and 1.0 at time 5.
		float scale = 0.3f + (time - 0) * 0.14f;
		particles.getEffect().reset();
		particles.getEffect().scaleEffect(scale);
		fireEvent(1, new BaseScreen.ScreenData(time / fireLifeTime));
	}
	
	@Override
	public void update(float dt) {
		super.update(dt);
		// Time keeps growing while not awake, so a fire that wakes late jumps straight to a larger
		// size.
		time += dt;
		updateFire();
	}
	
	public boolean isBurnedOut(){
		return burnedOut;
	}
}
