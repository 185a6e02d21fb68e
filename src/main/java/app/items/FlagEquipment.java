package app.items;

import game.effect.ChatEffect;

/**
 * The lantern: its value is its charge from 0 to 1, and its flag is the automatic switch that
 * lights it in the dark and puts it out in the light.
 */
public class FlagEquipment extends ChatEffect {
	private boolean active;

	public FlagEquipment(float charge) {
		super(1, charge);
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public float getCharge() {
		return this.durability;
	}

	/**
	 * The charge is kept between 0 and 1.
	 */
	public void setValue(float charge) {
		this.durability = Math.max(0.0F, Math.min(1.0F, charge));
	}
}
