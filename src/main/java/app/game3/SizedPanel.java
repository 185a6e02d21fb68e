package app.game3;

/**
 * Subclasses all start with the same solid and body size settings.
 */
public abstract class SizedPanel extends DecoratedActor {

	public SizedPanel() {
		setSolid(false);
		setBodySize(20, 40);
	}
}
