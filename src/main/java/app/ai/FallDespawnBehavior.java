/*
 * Turns itself off on the first update in which its owner's vertical velocity is negative.
 */
package app.ai;

public class FallDespawnBehavior extends Behavior {
    @Override // app.ai.Behavior
    public void update(float f) {
        if (this.owner != null && this.owner.getVelocityY() < 0.0f) {
            setEnabled(false);
        }
    }
}
