/*
 * Projectile drawn as the level atlas's medium bullet image.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.screen.ImageFactory;

public class BulletActor extends Projectile {

    public BulletActor() {
        Image image = ImageFactory.atlasImage(app.game4.Atlases.levelAtlas, "bullet_med");
        addActor(image);
        // Shifting by half the image size centres the sprite on the actor's origin.
        image.setX(-image.getWidth() / 2);
        image.setY(-image.getHeight() / 2);
    }
}
