/*
 * Projectile of 10 by 10 whose centred shuriken image spins at 1600 degrees per second while it
 * flies. When velocity x is negative the rotation angle grows; otherwise it shrinks. After
 * hitWithEffect, update stops spinning and counts spinTimer down to destruction.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * A spinning shuriken; after a hit it stops
 * and is removed two seconds later.
 */

public class Shuriken extends Projectile {

    private Image sprite;

    private boolean spinning;
    private float spinTimer;

    public Shuriken() {
        setTransform(false);
        setBodySize(10, 10);

        sprite = app.screen.ImageFactory.atlasImage(app.game4.Atlases.levelAtlas, "shuriken");
        // Centring the origin makes the rotation turn the image about its middle rather than a
        // corner.
        sprite.setOrigin(Align.center);
        sprite.setX(-sprite.getWidth() / 2);
        sprite.setY(-sprite.getHeight() / 2);
        addActor(sprite);

        setVelocity(0, 0);
        spinning = true;
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (spinning) {
            // Direction is read every frame, so a velocity that changes sign reverses the spin at
            // once.
            if (getVelocityX() < 0) {
                sprite.setRotation(sprite.getRotation() + delta * 1600);
            } else {
                sprite.setRotation(sprite.getRotation() - delta * 1600);
            }
            // Returning here keeps the destroy countdown from running while the shuriken is still
            // spinning.
            return;
        }

        // This is reached only after hitWithEffect(), which stops the spin and starts the 2 s
        // countdown.
        spinTimer -= delta;
        if (spinTimer < 0) {
            destroy();
        }
    }

    /**
     * Empty override: the superclass's triggerHit behaviour does not run for a shuriken.
     */
    @Override
    public void triggerHit() {

    }

    @Override
    public void hitWithEffect(int direction) {
        // The event is fired before the shuriken is made still and non-solid, and spinTimer = 2
        // arms the removal countdown.
        fireEvent(hitType);

        setVelocity(0, 0);
        spinning = false;
        setGravityEnabled(false);
        setVelocity(0, 0);
        setSolid(false);
        spinTimer = 2;
    }

    /**
     * Empty override, so nothing from the superclass happens on deactivation.
     */
    @Override
    public void onDeactivate() {

    }
}
