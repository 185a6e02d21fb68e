/*
 * A wall that, on its first update, looks for free space just past its left edge to choose which
 * way its spikes face. It then shrinks to 40 wide against the solid side. It places three spikes
 * of styles 1 to 3 in the world, stacked 20 apart. fireSpikes shuffles the spikes, strikes them
 * one after another on the wall's own scheduler, and destroys the wall after 1.6 seconds. The
 * scheduler advances only in update, so none of these timings run unless update keeps being
 * called.
 */
package app.game;

import app.collision.ActorStage;
import app.collision.GameActor;

import app.screen.TweenManager;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * Wall that shoots spikes.
 */

public class SpikeWall extends GameActor {

    /**
     * Stays 0 until the first update spawns the spikes, and is then -1 or 1. A zero value is the
     * only sign that spawning is still pending.
     */
    private float spawnDirection;
    private Array spikes = new Array();
    private TweenManager scheduler = new TweenManager();
    private int variant;

    public SpikeWall(int style) {
        setDynamic(false);
        setGravityScale(0);
        setHeight(64);
        this.variant = style;
    }

    private void spawnSpikes() {
        // direction determined by collidable wall
        if (getWorld().isFreeOfStatic(getLeft() - 4, getY(), -1)) {
            spawnDirection = -1;
        } else {
            spawnDirection = 1;
        }

        // The wall shrinks to 40 wide and keeps the edge on the solid side in place.
        if (spawnDirection > 0) {
            float left = getLeft();
            setWidth(40);
            setX(left + getWidth() / 2);

        } else {
            float right = getRight();
            setWidth(40);
            setX(right - getWidth() / 2);
        }

        for (int i = 0; i < 3; i++) {
            // spikes sticking out
            Spike spike = new Spike(spawnDirection, i + 1);
            if (spawnDirection > 0) {
                // For example, with direction 1, a 36-wide spike is centered at left + 3, so it
                // spans from 15 behind the left edge to 21 past it. The three spikes sit 15, 35
                // and 55 above the wall's bottom.
                spike.setX(getLeft() + spike.getWidth() / 2 - 15);
            } else {
                spike.setX(getRight() - spike.getWidth() / 2 + 15);
            }
            spike.setY(getBottom() + i * 20 + 15);
            getWorld().addActor(spike);
            spikes.add(spike);
        }
        if (ActorStage.debugDraw) {
            setDebug(true);
        }
    }

    private static void launchSpike(Spike spike) {
        spike.strike();
    }

    private void removeSelf() {
        destroy();
    }

    @Override
    public void update(float time) {
        super.update(time);
        scheduler.update(time);
        if (spawnDirection == 0) {
            spawnSpikes();
        }
    }

    public int getVariant() {
        return variant;
    }

    public void fireSpikes() {
        spikes.shuffle();
        for (int i = 0; i < spikes.size; i++) {
            final Spike spike = (Spike) spikes.get(i);

            // The delays grow with the shuffled index: 0 seconds, then 0.5–0.7, then 1.0–1.4. The
            // 1.6-second removal below therefore comes after the last strike.
            scheduler.addOneShot(i * (0.4f + MathUtils.random(0.1f, 0.3f)), () -> SpikeWall.launchSpike(spike));
        }
        final SpikeWall wall = this;
        scheduler.addOneShot(1.6f, () -> wall.removeSelf());
    }
}
