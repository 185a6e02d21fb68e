package app.pickup;

import game.objects.GameObject;

/**
 * The laser glasses the hero picks up: they fire while they have ammo left.
 */
public class LaserTarget extends GameObject {
	private final int ammo;

	public LaserTarget(int ammo) {
		this.ammo = ammo;
	}

	public int getAmmo() {
		return this.ammo;
	}
}
