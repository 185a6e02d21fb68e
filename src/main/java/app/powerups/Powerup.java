package app.powerups;

/**
 * An effect the hero has drunk: power (1), defense (2) or warmth against the cold (3). It lasts
 * until it is replaced.
 */
public class Powerup {
	private final int type;

	public Powerup(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void update(float delta) {
	}

	public boolean isExpired() {
		return false;
	}
}
