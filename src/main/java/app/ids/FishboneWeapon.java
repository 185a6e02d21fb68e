/*
 * Defines a weapon variant that sets length and weight and prebuilds four non-colliding fragment
 * actors from numbered regions. A hit plays a sound. The other getters return fixed display and
 * stat values, and the name depends on the language index.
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

public class FishboneWeapon extends Weapon {
	private Array subWeapons;

	protected FishboneWeapon() {
		this.setLength(20.0F);
		this.subWeapons = new Array();

		// Builds four pieces, so the regions used are weapon_fb_d0 through weapon_fb_d3.
		for(int i = 0; i < 4; ++i) {
			GameActor actor = new GameActor();
			actor.setBodySize(4.0F, 4.0F);
			actor.setCollidable(false);
			actor.setRestitution(0.5F);
			actor.setTransform(true);
			Actor sprite = ImageFactory.atlasImage(Atlases.levelAtlas, "weapon_fb_d" + i);
			actor.addActor(sprite);
			// Centring the sprite on the actor's origin keeps each piece rotating about its
			// middle.
			sprite.setX(-sprite.getWidth() / 2.0F);
			sprite.setY(-sprite.getHeight() / 2.0F);
			this.subWeapons.add(actor);
		}

		// Weight is set after the pieces are built. Nothing in the loop reads it, so this order
		// does not matter for them.
		this.setWeight(1.5F);
	}

	@Override
	public Attachment createAttachment() {
		return this.buildAttachment(Atlases.levelAtlas.findRegion("enemy4/weapon"), 27.59679F, -1.3245F, 267.0F);
	}

	@Override
	public Array getSubWeapons() {
		return this.subWeapons;
	}

	@Override
	protected void onHit() {
		SoundManager.getInstance().play("bone_break");
	}

	@Override
	public String getIconName() {
		return "sword_fishbone_icon";
	}

	@Override
	public String getBigIconName() {
		return "sword_fishbone_big";
	}

	@Override
	public float getRange() {
		return 60.0F;
	}

	@Override
	public int getType() {
		// Type 0 here, while every other weapon in this package returns 1.
		return 0;
	}

	@Override
	public int getTier() {
		return 1;
	}

	@Override
	public String getName() {
		return GameSettings.languageTable.getLanguageIndex() == 1 ? "Tulang Ikan" : "Fish Bone";
	}

	@Override
	public Vector2 getSize() {
		return new Vector2(40.0F, 40.0F);
	}

	@Override
	public int getLevel() {
		return 3;
	}
}
