/*
 * Defines a weapon variant that sets its own speed and returns fixed values for its attachment
 * placement, icons, range, type, tier, size and level, with a name picked by the current language
 * index.
 */
package app.ids;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.game4.Atlases;
import app.game4.GameSettings;

import com.esotericsoftware.spine.attachments.Attachment;

public class AxeWeapon extends Weapon {
	protected AxeWeapon() {
		this.speed = 4.0F;
		boolean debug = GameSettings.debugEnabled;
	}

	@Override
	public Attachment createAttachment() {
		// The region is looked up by name in the level atlas on each call, and the same placement
		// values are passed to buildAttachment every time.
		return this.buildAttachment(Atlases.levelAtlas.findRegion("axe_attachment"), 46.0F, -3.0F, 267.0F);
	}

	@Override
	public Array getSubWeapons() {
		// Has no fragment pieces; callers get null rather than an empty array.
		return null;
	}

	@Override
	protected void onHit() {
	}

	@Override
	public String getIconName() {
		return "axe_icon";
	}

	@Override
	public String getBigIconName() {
		return "axe_big";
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
		return 2;
	}

	@Override
	public String getName() {
		return GameSettings.languageTable.getLanguageIndex() == 1 ? "Kapak Monster" : "Monster Axe";
	}

	@Override
	public Vector2 getSize() {
		return new Vector2(60.0F, 60.0F);
	}

	@Override
	public int getLevel() {
		return 9;
	}
}
