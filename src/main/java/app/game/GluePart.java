/*
 * A small fixed, non-colliding glue piece with a centred image that destroys itself after 0.4
 * seconds of updates.
 */
package app.game;

import app.collision.GameActor;

import app.game4.Atlases;

import app.screen.ImageFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;

//Short-lived piece of glue
public class GluePart extends GameActor {
    private float lifetime;

    public GluePart() {
        setMovable(false);
        setCollidable(false);
        setBodySize(10F, 10F);
        Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "glue_part");
        this.addActor(image);
        // Offsetting by half the image size centres the image on the actor's origin.
        image.setX(-image.getWidth() / 2F);
        image.setY(-image.getHeight() / 2F);
        lifetime = 0.4F;
    }


    @Override
    public void update(float delta) {
        super.update(delta);

        lifetime -= delta;

        // With a strict < 0, it is destroyed on the first tick after the full 0.4 s has elapsed.
        if (lifetime < 0F)
            destroy();
    }
}
