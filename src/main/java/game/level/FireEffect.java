/*
 * Stationary 50-by-50 projectile that shows a fire particle effect. On a hit it fires the
 * projectile hit event, stops the flame, turns non-solid and gravity-free, and then update's
 * countdown destroys it half a second later.
 */
package game.level;

public class FireEffect extends Projectile {

    private float remainingTime;

    private final app.screen.ParticleEffectActor flame;

    public FireEffect() {

        setBodySize(50, 50);
        setVelocity(0, 0);

        flame = ParticleCache.getInstance().createEffectActor("particle/fire6");
        addActor(flame);
    }

    private void arm(float time) {
        setSolid(false);
        setVelocity(0, 0);
        setGravityEnabled(false);
        setVelocity(0, 0);
        flame.stop();

        remainingTime = time;
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // remainingTime stays 0 until arm() sets it, so the countdown only starts after a hit.
        if (remainingTime > 0) {
            remainingTime -= delta;
            if (remainingTime <= 0) {
                destroy();
            }
        }
    }

    @Override
    public void hitWithEffect(int hit) {
        fireEvent(Projectile.hitType);
        arm(0.5f);
    }
}
