/*
 * Holds a required name with offsets, width, parent, id and path; it prints as its name.
 */
package app.gdx;

public class NamedData {
	final String name;
	float offsetX, offsetY;
	float width;
	String parent;
	int id;
	String path;

	public NamedData (String name) {
		if (name == null) throw new IllegalArgumentException("name cannot be null.");
		this.name = name;
	}

	public String getName () {
		return name;
	}

	public String toString () {
		return name;
	}
}
