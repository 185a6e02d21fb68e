/*
 * Centers the bullet image on the actor's position, so the position marks the image's middle.
 */
package app.game3;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game2.GameAtlases;
import app.screen.ImageFactory;

public class Bullet extends Projectile {
	public Bullet() {
		super();
		Actor image = ImageFactory.atlasImage(GameAtlases.mainAtlas, "bullet");
		addActor(image);
		image.setX(-image.getWidth() / 2);
		image.setY(-image.getHeight() / 2);
	}
}
