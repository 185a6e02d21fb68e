package app.items;

import game.effect.ChatEffect;

/**
 * The slingshot (equipment 8): the hero holds it in hand while it is among his weapons.
 */
public class Slingshot extends ChatEffect {
	public Slingshot(float durability) {
		super(8, durability);
	}
}
