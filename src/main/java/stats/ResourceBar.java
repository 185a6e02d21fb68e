package stats;

/**
 * A value that is spent and refilled, such as a character's stamina.
 */
public class ResourceBar {
    private float value;

    public ResourceBar(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void add(float amount) {
        value += amount;
    }
}
