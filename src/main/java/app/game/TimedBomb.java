/*
 * A non-colliding trap area that fires HIT_ANIMATION when a hero overlaps it, then ignores
 * overlaps for 3 seconds, tracked by fuseTime counting down in update. getPower exposes the power
 * given at construction.
 */
package app.game;

import app.collision.GameActor;

import app.events.IdGenerator;

import game.enemy.Hero;

//Trap that triggers when the hero touches it and can trigger again 3 seconds later
public class TimedBomb extends GameActor {
    public final static int HIT_ANIMATION = IdGenerator.nextId();

    private int power;
    private float fuseTime;

    public TimedBomb(int power, float width, float height) {
        this.power = power;
        setCollidable(false);
        setRestitution(0.0F);
        setBodySize(width, height);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (fuseTime > 0)
            fuseTime -= delta;

    }

    public int getPower() {
        return power;
    }

    @Override
    public void onOverlap(GameActor other) {
        super.onOverlap(other);

        // fuseTime starts at 0, so the first hero overlap triggers at once. After a trigger, an
        // overlap at 2.9 s is ignored and one at 3 s or later fires again.
        if (fuseTime <= 0) {
            if (other instanceof Hero) {
                fuseTime = 3;
                fireEvent(HIT_ANIMATION);
            }
        }
    }
}
