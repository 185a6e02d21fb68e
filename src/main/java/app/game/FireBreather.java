/*
 * Drives a fire-breath particle effect that can be switched on indefinitely or for a set time.
 * Switching it on resumes the effect and attaches a ShooterBehavior built around the effect's
 * wrapper; switching it off stops the effect and removes that behavior. update advances the
 * behavior and counts down any timed breath. refresh places the wrapper at this actor's position
 * and adds it to the world.
 */
package app.game;

import app.ai.ShooterBehavior;

import app.collision.GameActor;

import app.game4.Atlases;

import app.screen.ParticleEffectActor;

import game.level.EffectWrapper;

//Fire breath emitter
public class FireBreather extends GameActor {
    private ParticleEffectActor fireEffect;
    private EffectWrapper fireActor;

    private ShooterBehavior breathAction;
    private float breathTimer;
    private int power;

    public FireBreather() {
        setMovable(false);
        setCollidable(false);
        setRestitution(0F);

        fireEffect = new ParticleEffectActor("particle/fire_breath", Atlases.levelAtlas);
        fireActor = new EffectWrapper(fireEffect);
        // The effect starts stopped and hidden; setBreathingFor makes it visible and resumes it.
        fireEffect.stop();
        fireEffect.setVisible(false);
    }

    @Override
    public void update(float delta) {
        if (breathAction != null)
            breathAction.update(delta);

        // A negative duration, as setBreathing passes, leaves the timer at or below zero, so such
        // a breath lasts until it is switched off explicitly.
        if (breathTimer > 0F) {
            breathTimer -= delta;

            if (breathTimer <= 0F)
                setBreathing(false);
        }

        super.update(delta);
    }

    public void setBreathing(boolean enabled) {
        // Passing -1 means no countdown, so the state holds until the next call.
        setBreathingFor(enabled, -1F);
    }

    public void setBreathingFor(boolean enabled, float duration) {
        fireEffect.setVisible(true);

        if (enabled) {

            fireEffect.resume();

            // Only one behavior is attached at a time, so repeated calls while breathing only
            // restart the timer.
            if (breathAction == null) {
                breathAction = new ShooterBehavior(fireActor);
                breathAction.attach(this);
            }

            breathTimer = duration;
        } else {
            fireEffect.stop();

            if (breathAction != null) {
                breathAction.onRemove();
                breathAction = null;
            }
        }
    }

    public void setPower(int value) {
        power = value;
    }

    @Override
    public void refresh() {
        super.refresh();

        fireActor.setPosition(getX(), getY());
        getWorld().addActor(fireActor);
    }
}
