/*
 * Defines a weapon variant that sets its length and prebuilds three non-colliding fragment actors
 * from numbered regions, which getSubWeapons returns. It makes no sound on hit. Its name comes
 * from a language-table text entry rather than a language-index check.
 */
package app.ids;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.game4.Atlases;
import app.game4.GameSettings;
import app.screen.ImageFactory;

import com.esotericsoftware.spine.attachments.Attachment;

public class HoeWeapon extends Weapon {
	private Array subWeapons;

	protected HoeWeapon() {
		this.setLength(50.0F);
		this.subWeapons = new Array();

		// Builds three pieces with suffixes 0 to 2, each centred on its actor's origin so it
		// rotates about its middle.
		for(int i = 0; i < 3; ++i) {
			GameActor actor = new GameActor();
			actor.setBodySize(4.0F, 4.0F);
			actor.setCollidable(false);
			actor.setRestitution(0.5F);
			actor.setTransform(true);
			Actor sprite = ImageFactory.atlasImage(Atlases.levelAtlas, "hoe_d" + i);
			actor.addActor(sprite);
			sprite.setX(-sprite.getWidth() / 2.0F);
			sprite.setY(-sprite.getHeight() / 2.0F);
			this.subWeapons.add(actor);
		}

	}

	@Override
	public Attachment createAttachment() {
		return this.buildAttachment(Atlases.levelAtlas.findRegion("hoe_attachment"), 50.0F, -8.0F, 267.0F);
	}

	@Override
	public Array getSubWeapons() {
		return this.subWeapons;
	}

	@Override
	protected void onHit() {
	}

	@Override
	public String getIconName() {
		return "hoe_icon";
	}

	@Override
	public String getBigIconName() {
		return "hoe_big";
	}

	@Override
	public float getRange() {
		return 100.0F;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getTier() {
		return 3;
	}

	@Override
	public String getName() {
		// Unlike most weapons here, the name is read from text entry 67, so the table supplies the
		// wording for each language.
		return GameSettings.languageTable.getText(67);
	}

	@Override
	public Vector2 getSize() {
		return new Vector2(60.0F, 60.0F);
	}

	@Override
	public int getLevel() {
		return 4;
	}
}
