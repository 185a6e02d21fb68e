/*
 * Defines a piercing weapon variant whose attachment uses the hero stick region. It has fixed
 * stats, no fragment pieces, no hit effect, and a name taken from the language table.
 */
package app.ids;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.game4.Atlases;
import app.game4.GameSettings;

import com.esotericsoftware.spine.attachments.Attachment;

public class StickWeapon extends Weapon {
	protected StickWeapon() {
		this.pierces = true;
	}

	@Override
	public Attachment createAttachment() {
		return this.buildAttachment(Atlases.levelAtlas.findRegion("hero/hero_stick"), 27.8F, 0.54F, 270.0F);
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
		return "stick_icon";
	}

	@Override
	public String getBigIconName() {
		return "stick_big";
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
		return GameSettings.languageTable.getText(5);
	}

	@Override
	public Vector2 getSize() {
		return new Vector2(40.0F, 40.0F);
	}

	@Override
	public int getLevel() {
		// Level 1 is the lowest level among the weapons here.
		return 1;
	}
}
