package shields;

/**
 * A shield that keeps only half of a blocked hit from its wearer and breaks twice as fast.
 */
public class WeakShield extends Costume {
	public WeakShield(String regionName, float condition) {
		super(regionName, condition);
		this.strength = 5.0F;
		this.absorption = 0.5F;
	}
}
