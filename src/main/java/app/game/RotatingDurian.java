/*
 * Spinning 40x40 hazard. Its durian image is centered on the actor with its origin at the image
 * center (alignment 1), and it copies the actor's rotation every update so the picture turns with
 * the body.
 */
package app.game;

import app.collision.GameActor;

import app.game4.Atlases;

import app.screen.ImageFactory;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Rotating durians.
 */

public class RotatingDurian extends GameActor {

    private final Image durianImage;

    public RotatingDurian() {
        setSize(40, 40);

        durianImage = ImageFactory.atlasImage(Atlases.levelAtlas, "durian");
        durianImage.setOrigin(1);

        durianImage.setX(-durianImage.getWidth() / 2);
        durianImage.setY(-durianImage.getHeight() / 2);
        addActor(durianImage);
    }

    @Override
    public void update(float time) {
        super.update(time);
        durianImage.setRotation(getRotation());
    }
}
