package game.level;

import app.collision.GameActor;
import app.screen.ParticleEffectActor;

/**
 * Holds a particle effect. destroy() stops emission but waits 1 s before really dismissing, so
 * live particles can finish.
 */
public class EffectWrapper extends GameActor {

    private float remaining;

    private final ParticleEffectActor effect;

    public EffectWrapper(ParticleEffectActor effect) {
        this.effect = effect;

        addActor(effect);

        depth = 300f;

        setCollidable(false);
        setMovable(false);
        setGravityScale(0);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // The remaining > 0 check makes super.destroy() run only once per stopAfter().
        if (remaining > 0) {
            remaining -= delta;
            if (remaining <= 0) {
                super.destroy();
            }
        }
    }

    public ParticleEffectActor getEffect() {
        return effect;
    }

    public void stopAfter(float delay) {
        remaining = delay;
        effect.stop();
    }

    @Override
    public void destroy() {
        stopAfter(1f);
    }

    @Override
    public boolean remove() {
        effect.stop();
        effect.remove();
        super.destroy();
        return true;
    }
}
