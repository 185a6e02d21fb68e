package app.gdx;

abstract public class NamedItem {
	final String name;
	boolean enabled;
	int order;

	public NamedItem (String name) {
		// Rejecting null here means getName and toString never return null.
		if (name == null) throw new IllegalArgumentException("name cannot be null.");
		this.name = name;
	}

	/** @return The same instance passed to the constructor. */
	public String getName () {
		return name;
	}

	public String toString () {
		return name;
	}
}
