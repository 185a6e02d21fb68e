package app.powerups;

/**
 * A powerup that wears off after its duration.
 */
public class TimedPowerup extends Powerup {
	private float timeLeft;

	public TimedPowerup(int type, float duration) {
		super(type);
		this.timeLeft = duration;
	}

	@Override
	public void update(float delta) {
		this.timeLeft -= delta;
	}

	@Override
	public boolean isExpired() {
		return this.timeLeft <= 0.0F;
	}
}
