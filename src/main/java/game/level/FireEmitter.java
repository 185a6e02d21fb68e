package game.level;

import app.screen.ParticleEffectActor;
import app.collision.GameActor;

// A fire particle effect as a non-solid game actor that only acts while alive
public class FireEmitter extends GameActor {

    public FireEmitter(){

        // Skip acting when dead so the particle effect stops advancing.
        mass=100;
        drag=0;

        setSolid(false);
        setPhysicsEnabled(false);

        ParticleEffectActor fire = ParticleCache.getInstance().createEffectActor("particle/fire");
        // Particles are allocated up front, not during play.
        fire.getEffect().preAllocateParticles();
        addActor(fire);
    }

    @Override
    public void act(float delta) {
        // Dead emitters no longer act, so the effect freezes.
        if (!isActive()) return;
        super.act(delta);
    }

}
