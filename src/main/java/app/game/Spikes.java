/*
 * A fixed, non-colliding spike area of a given size that fires HIT_ANIMATION when a hero overlaps
 * it and exposes its damage through getDamage.
 */
package app.game;

import app.collision.GameActor;

import app.events.IdGenerator;

import game.enemy.Hero;

//Spiked trap
public class Spikes extends GameActor {
    public static final int HIT_ANIMATION = IdGenerator.nextId();
    private int damage;

    public Spikes(float width, float height, int damage) {
        setBodySize(width, height);
        this.damage = damage;
        setCollidable(false);
        setRestitution(0.0F);
    }

    public int getDamage() {
        return damage;
    }

    @Override
    public void onOverlap(GameActor other) {
        super.onOverlap(other);
        // There is no cooldown here, so the event fires again for each overlap reported.
        if (other instanceof Hero)
            fireEvent(HIT_ANIMATION);
    }

}
