/*
 * Static 36x20 spike that faces the given direction. strike() sends it out at 600 units per
 * second, makes it dynamic 0.1 seconds later, and plays a sound only when it is on screen. When
 * triggers are handled, the spike stops, turns non-collidable and static, and is destroyed 0.3
 * seconds later.
 */
package app.game;

import app.collision.GameActor;

import app.game4.Atlases;
import app.game4.SoundManager;

import app.screen.ImageFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * Thorn that shoots out of a wall.
 */

public class Spike extends GameActor {

    private float retractTimer;
    private float strikeTimer;
    private float direction;

    public Spike(float direction, int style) {
        setSize(36, 20);
        setGravityScale(0);
        setDynamic(false);

        Actor spikeSprite = ImageFactory.atlasImage(Atlases.levelAtlas, "spike" + style);
        addActor(spikeSprite);
        this.direction = direction;

        // resting state on wall
        spikeSprite.setY(-getHeight() / 2);
        // A positive direction shows the sprite unflipped from the left edge. The flipped sprite
        // is anchored at the right edge because a scale of -1 mirrors it leftward from its x.
        if (direction > 0) {
            spikeSprite.setX(-getWidth() / 2);
        } else {
            // flipped image on right
            spikeSprite.setScaleX(-1f);
            spikeSprite.setX(getWidth() / 2);
        }
    }

    @Override
    public void update(float time) {
        super.update(time);
        if (retractTimer > 0) {
            retractTimer -= time;
            // Each timer acts only once it passes below zero, and then it stays negative, so each
            // step happens once per strike or trigger.
            if (retractTimer < 0) {
                setDynamic(true);
            }
        }
        if (strikeTimer > 0) {

            strikeTimer -= time;
            if (strikeTimer < 0) {
                destroy();
            }
        }
    }

    public void strike() {
        setVelocityX(direction < 0 ? -600 : 600);
        retractTimer = 0.1f;
        if (isOnScreen()) {
            SoundManager.getInstance().play("hero_whip");
        }
    }

    @Override
    public void handleTriggers(Array triggers) {
        super.handleTriggers(triggers);
        setCollidable(false);
        setVelocity(0, 0);
        setDynamic(false);
        strikeTimer = 0.3f;

    }

}
