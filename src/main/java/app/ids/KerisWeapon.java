/*
 * Defines a two-handed, piercing, scaled-up weapon variant that also keeps a charge between 0 and
 * 1. updateCharge raises the charge after the base update, and resetCharge clears it.
 */
package app.ids;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.game4.Atlases;
import app.game4.GameSettings;

import com.esotericsoftware.spine.attachments.Attachment;

public class KerisWeapon extends Weapon {
	/**
	 * This is the default gain per unit of delta; the constructor raises it when the music setting
	 * is on.
	 */
	private float chargeRate = 0.02F;
	private float charge;

	protected KerisWeapon() {
		this.twoHanded = true;
		this.setWeight(5.0F);
		this.pierces = true;
		this.scale = 1.5F;
		// At 0.2 per unit, a delta of 1 adds 0.2, so five units fill the charge; at 0.02 it takes
		// fifty.
		if (GameSettings.musicEnabled) {
			this.chargeRate = 0.2F;
		}

	}

	@Override
	protected void onHit() {
	}

	@Override
	public void updateCharge(float delta) {
		super.updateCharge(delta);
		// Charge builds up over time and is capped at 1
		if (this.charge < 1.0F) {
			this.charge += this.chargeRate * delta;
			// A step that overshoots, such as 0.95 + 0.2 = 1.15, is clamped to exactly 1.
			if (this.charge > 1.0F) {
				this.charge = 1.0F;
			}
		}

	}

	public void resetCharge() {
		this.charge = 0.0F;
	}

	public float getCharge() {
		return this.charge;
	}

	@Override
	public Attachment createAttachment() {
		return this.buildAttachment(Atlases.levelAtlas.findRegion("keris_attachment"), 27.59679F, -1.3245F, 267.0F);
	}

	@Override
	public Array getSubWeapons() {
		return null;
	}

	@Override
	public String getIconName() {
		return "keris_icon";
	}

	@Override
	public String getBigIconName() {
		return "keris_big";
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
		return 3;
	}

	@Override
	public String getName() {
		return "Keris";
	}

	@Override
	public Vector2 getSize() {
		return new Vector2(40.0F, 40.0F);
	}

	@Override
	public int getLevel() {
		return 10;
	}
}
