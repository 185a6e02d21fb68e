/*
 * Defines a weapon variant that sets weight and length and, when constructed, prebuilds three
 * small non-colliding actors that getSubWeapons hands out, each showing a numbered region. A hit
 * plays a sound. The other getters return fixed values, and the name depends on the language
 * index.
 */
package app.ids;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.game4.Atlases;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.ImageFactory;

import com.esotericsoftware.spine.attachments.Attachment;

public class BambooWeapon extends Weapon {
	private Array subWeapons;

	protected BambooWeapon() {
		this.setWeight(1.0F);
		this.setLength(30.0F);
		this.subWeapons = new Array();

		// The bound is inclusive, so i runs 0, 1, 2 and the regions looked up end in 0 to 2.
		for(int i = 0; i <= 2; ++i) {
			GameActor actor = new GameActor();
			actor.setBodySize(4.0F, 4.0F);
			actor.setCollidable(false);
			actor.setRestitution(0.5F);
			actor.setTransform(true);
			Actor sprite = ImageFactory.atlasImage(Atlases.levelAtlas, "green_d" + i);
			actor.addActor(sprite);
			// Moving the sprite back by half its size centres it on the actor's origin. With
			// transform enabled, the piece then rotates about its middle.
			sprite.setX(-sprite.getWidth() / 2.0F);
			sprite.setY(-sprite.getHeight() / 2.0F);
			this.subWeapons.add(actor);
		}

	}

	@Override
	public Attachment createAttachment() {
		return this.buildAttachment(Atlases.levelAtlas.findRegion("stick_green_attachment"), 27.8F, 3.0F, 270.0F);
	}

	@Override
	public Array getSubWeapons() {
		// Returns the same array built in the constructor on every call, not a new one.
		return this.subWeapons;
	}

	@Override
	protected void onHit() {
		SoundManager.getInstance().play("bone_break");
	}

	@Override
	public String getIconName() {
		return "stick_green_icon";
	}

	@Override
	public String getBigIconName() {
		return "stick_green_big";
	}

	@Override
	public float getRange() {
		return 60.0F;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getTier() {
		return 2;
	}

	@Override
	public String getName() {
		return GameSettings.languageTable.getLanguageIndex() == 1 ? "Bambu muda" : "Weak Bamboo";
	}

	@Override
	public Vector2 getSize() {
		return new Vector2(40.0F, 40.0F);
	}

	@Override
	public int getLevel() {
		return 5;
	}
}
