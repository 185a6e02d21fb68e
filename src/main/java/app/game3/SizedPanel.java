package app.game3;

/**
 * Subclasses all start with the same l0 and v0 settings.
 */
public abstract class SizedPanel extends DecoratedActor {

	public SizedPanel() {
		l0(false);
		v0(20, 40);
	}
}
