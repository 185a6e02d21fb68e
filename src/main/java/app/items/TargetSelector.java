package app.items;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game4.Atlases;
import app.screen.ImageFactory;
import game.objects.GameObject;

/**
 * A bag of coins lying in a level; its target id is the number of coins it holds.
 */
public class TargetSelector extends GameObject {
	private int targetId;

	public TargetSelector() {
		Image image = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_sack1");
		addActor(image);
		image.setPosition(-image.getWidth() / 2.0F, -image.getHeight() / 2.0F);
		setSize(image.getWidth(), image.getHeight());
		setBodySize(image.getWidth(), image.getHeight());
	}

	public int getTargetId() {
		return targetId;
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}
}
