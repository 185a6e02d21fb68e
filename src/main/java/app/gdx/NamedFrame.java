/*
 * Pairs a fixed duration with a required NamedData, plus offsets, start position, index and label;
 * it prints as the data's name.
 */
package app.gdx;

public class NamedFrame {
	private final NamedData data;
	float offsetX, offsetY;
	float startX;
	int index;
	final float duration;
	String label;

	public NamedFrame (float duration, NamedData data) {
		if (data == null) throw new IllegalArgumentException("data cannot be null.");
		this.duration = duration;
		this.data = data;
	}

	public NamedData getData () {
		return data;
	}

	public String toString () {
		return data.name;
	}
}
