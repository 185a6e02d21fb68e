package app.shields;

import com.badlogic.gdx.math.Vector2;

import game.level.Knife;
import shields.Costume;

/**
 * A shield that sends thrown knives back the way they came, now owned by its wearer.
 */
public class KnifeShield extends Costume {
	public KnifeShield(String regionName, float condition) {
		super(regionName, condition);
	}

	/**
	 * False for a knife that is no longer flying.
	 */
	public boolean reflect(Knife knife) {
		Vector2 velocity = knife.getLastVelocity();
		if (velocity.isZero()) {
			return false;
		}
		knife.setOwner(this.getOwner());
		knife.aimAt(-velocity.x, -velocity.y);
		return true;
	}
}
