package game.objects;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game4.Atlases;
import app.screen.ImageFactory;

/**
 * A young tree that can be knocked down once; monkeys climb the tall ones.
 */
public class Tree extends GameObject {
	private boolean choppable = true;

	/** It stands where the map puts it, showing its picture. */
	public Tree() {
		Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "tree");
		setBodySize(image.getWidth(), image.getHeight());
		addActor(image);
		image.setPosition(-image.getWidth() / 2.0F, -image.getHeight() / 2.0F);
		setDynamic(false);
	}

	public boolean isChoppable() {
		return this.choppable;
	}

	public void setChoppable(boolean choppable) {
		this.choppable = choppable;
	}
}
