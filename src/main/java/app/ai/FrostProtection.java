package app.ai;

/**
 * Keeps the owner from freezing: frost attacks and cold areas check for this effect on the hero.
 */
public class FrostProtection extends Behavior {
	@Override
	public void update(float dt) {
	}
}
