package game.item;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game4.Atlases;
import app.ids.Weapon;
import app.screen.ImageFactory;
import game.objects.GameObject;

/**
 * A bubble holding a weapon for the hero (or a weapon-seeking enemy) to take. The weapon's picture
 * bobs inside it while it floats.
 */
public class Bubble extends GameObject {
	private final Weapon weapon;
	private final Image image;
	private boolean floating = true;
	private float floatTime;

	public Bubble(Weapon weapon) {
		this.weapon = weapon;
		this.setBodySize(40.0F, 40.0F);
		this.setGravityScale(0.0F);
		Image bubble = ImageFactory.atlasImage(Atlases.levelAtlas, "bubble");
		if (bubble != null) {
			this.addActor(bubble);
			bubble.setPosition(-bubble.getWidth() / 2.0F, -bubble.getHeight() / 2.0F);
			this.setSize(bubble.getWidth(), bubble.getHeight());
		}
		Image icon = ImageFactory.atlasImage(Atlases.guiAtlas, weapon.getIconName());
		this.image = icon != null ? icon : new Image();
		this.addActor(this.image);
		this.image.setX(-this.image.getWidth() / 2.0F);
	}

	public Weapon getWeapon() {
		return this.weapon;
	}

	public Image getImage() {
		return this.image;
	}

	/**
	 * A floating bubble bobs the weapon's picture 4 units up and down once a second; a still one
	 * leaves it where it is.
	 */
	public void setFloating(boolean floating) {
		this.floating = floating;
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if (this.floating) {
			this.floatTime += delta;
			this.image.setY(-this.image.getHeight() / 2.0F + 4.0F * MathUtils.sin(this.floatTime * MathUtils.PI2));
		}
	}
}
