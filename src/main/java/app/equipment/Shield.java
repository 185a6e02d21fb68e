package app.equipment;

import com.badlogic.gdx.math.MathUtils;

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
		// As a loaded one (Inventory), a new shield has a seed from 1 to 10000: the worn shield is saved by it.
		this.costume.setSeed(MathUtils.random(1, 10000));
	}

	public Costume getCostume() {
		return this.costume;
	}

	@Override
	public float getDurability() {
		return this.costume.getWearRatio();
	}
}
