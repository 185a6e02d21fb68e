package app.equipment;

import game.effect.ChatEffect;
import game.effect.Repairable;
import shields.Costume;

/**
 * The wooden shield (equipment 7). Its value is the condition of the shield the hero wears.
 */
public class Shield extends ChatEffect implements Repairable {
	private final Costume costume;

	public Shield(float condition) {
		super(7, condition);
		this.costume = new Costume("shield_wood", condition);
	}

	public Costume getCostume() {
		return this.costume;
	}

	@Override
	public float getDurability() {
		return this.costume.getWearRatio();
	}
}
