/*
 * Stationary chair prop with board collisions and gravity off, drawn by one centered atlas image.
 */
package app.scenery;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;

/**
 * A sea-side chair
 */
public class Chair extends GameActor {

	public Chair() {
		setBodySize(10, 40);
		setBoardCollisions(false);
		setGravityScale(0);

		Image img = ImageFactory.atlasImage(Atlases.levelAtlas, "chair");
		addActor(img);
		img.setX(-img.getWidth()/2);
		// The image's bottom sits 6 units below the lower half-height of the body.
		img.setY(-getHeight()/2-6);
	}
}
