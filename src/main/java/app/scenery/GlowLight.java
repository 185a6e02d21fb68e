package app.scenery;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;

/**
 * Simple glowing background image; the image is exposed for the caller to place.
 */
public class GlowLight extends GameActor {

	private Image image;

	public GlowLight(float scale) {
		setActorCollisions(false);
		setBoardCollisions(false);
		
		// The image is not added as a child; it is reached only through getImage().
		image = ImageFactory.atlasImage(Atlases.levelAtlas, "light2");
		image.setScale(scale);
		// Centred using the scaled size, e.g. 200 wide at scale 0.5 gives x = -50.
		image.setX(-image.getWidth()*scale/2);
		image.setY(-image.getHeight()*scale/2);

		// Kept faint at alpha 0.3.
		image.getColor().a = 0.3f;
	}
	
	public Image getImage() {
		return image;
	}
}
