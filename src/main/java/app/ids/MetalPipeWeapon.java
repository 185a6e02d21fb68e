/*
 * Defines a weapon variant with a public constructor that sets speed, plus fixed attachment
 * placement, icon names, range, type, tier, size and level. The name depends on the language
 * index, and there are no fragment pieces.
 */
package app.ids;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.game4.Atlases;
import app.game4.GameSettings;

import com.esotericsoftware.spine.attachments.Attachment;

public class MetalPipeWeapon extends Weapon {
	public MetalPipeWeapon() {
		this.speed = 2.0F;
	}

	@Override
	public Attachment createAttachment() {
		return this.buildAttachment(Atlases.levelAtlas.findRegion("pipe_attachment"), 27.8F, 0.54F, 270.0F);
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
		// Uses the same icon names as StickWeapon, so both show identical icons.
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
		return GameSettings.languageTable.getLanguageIndex() == 1 ? "Pipa Besi" : "Metal Pipe";
	}

	@Override
	public Vector2 getSize() {
		return new Vector2(40.0F, 40.0F);
	}

	@Override
	public int getLevel() {
		return 8;
	}
}
