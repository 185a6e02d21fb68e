/*
 * A flame projectile that carries a cached fire particle effect. It keeps moving after landing and
 * pushes away from anything it collides with. When hit, it stops moving and colliding, stops its
 * particles and destroys itself 0.6 s later.
 */
package game.level;

import com.badlogic.gdx.utils.Array;

import app.screen.ParticleEffectActor;

public class FlameActor extends Projectile {

	private float burnTimer;
	private final ParticleEffectActor fl;
	
	public FlameActor(){
		fl = ParticleCache.getInstance().createEffectActor("particle/fire2");
		setBodySize(20, 20);
		addActor(fl);
		restitution = 0;
		setMass(1);
		stopOnLand = false;
	}
	
	@Override
	public void update(float dt){
		super.update(dt);
		// burnTimer becomes positive only through startFading. Before that this countdown does
		// nothing.
		if (burnTimer > 0){
			burnTimer -= dt;
			if (burnTimer < 0){
				destroy();
			}
		}
	}
	
	@Override
	public void hitWithEffect(int damage){
		startFading(0.6f);
	}
	
	/**
	 * The flame is frozen in place and its particles are stopped, and burnTime seconds later
	 * update destroys it.
	 */
	public void startFading(float burnTime){
		setPhysicsEnabled(false);
		setVelocity(0, 0);
		setCollidable(false);
		setGravityScale(0);
		fl.stop();
		burnTimer = burnTime;
	}
	
	public ParticleEffectActor getFlame(){
		return fl;
	}
	
	@Override
	public void onCollision(Array collisions){
		super.onCollision(collisions);
		
		// always try to move away from other actors
		pushAway(300);
	}
	
	@Override
	public void onAfterCollide(Array collisions){
		super.onAfterCollide(collisions);
	}

}
