/*
 * Defines a weapon variant with a set weight, fixed attachment placement, icon names, range, type,
 * tier, size and level, and a language-dependent name. It has no fragment pieces and no hit
 * effect.
 */
package app.ids;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.game4.Atlases;
import app.game4.GameSettings;

import com.esotericsoftware.spine.attachments.Attachment;

public class HammerWeapon extends Weapon {
	protected HammerWeapon() {
		this.setWeight(1.4F);
	}

	@Override
	public Attachment createAttachment() {
		return this.buildAttachment(Atlases.levelAtlas.findRegion("hammer_attachment"), 15.8F, 0.0F, 270.0F);
	}

	@Override
	public Array getSubWeapons() {
		return null;
	}

	@Override
	protected void onHit() {
	}

	@Override
	public String getIconName() {
		return "hammer_icon";
	}

	@Override
	public String getBigIconName() {
		return "hammer_big";
	}

	@Override
	public float getRange() {
		// A range of 40 is the shortest of the weapons here; the others use 60 or 100.
		return 40.0F;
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
		return GameSettings.languageTable.getLanguageIndex() == 1 ? "Palu" : "Hammer";
	}

	@Override
	public Vector2 getSize() {
		return new Vector2(40.0F, 40.0F);
	}

	@Override
	public int getLevel() {
		return 6;
	}
}
