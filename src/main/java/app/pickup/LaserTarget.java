package app.pickup;

import game.item.Pickup;

/**
 * The laser glasses the hero picks up (item 235, the laser the pocong sells): they fire while they
 * have ammo left.
 */
public class LaserTarget extends Pickup {
	private final int ammo;

	public LaserTarget(int ammo) {
		super(235);
		this.ammo = ammo;
	}

	public int getAmmo() {
		return this.ammo;
	}
}
