package game.objects;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game4.Atlases;
import app.screen.ImageFactory;

/**
 * A piece of scenery placed from the map that the hero can touch; scenes clear it away when their
 * story moves on.
 */
public class Decoration extends GameObject {

	/** It stands where the map puts it, showing its picture. */
	public Decoration() {
		Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "decoration");
		setBodySize(image.getWidth(), image.getHeight());
		addActor(image);
		image.setPosition(-image.getWidth() / 2.0F, -image.getHeight() / 2.0F);
		setDynamic(false);
	}
}
