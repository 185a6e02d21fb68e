/*
 * Float array holder with a size count and dirty flag; the constructor leaves values null.
 */
package game.enemy;

public class FloatList {
    public float[] values;
    public boolean dirty;
    public int size;

    public FloatList(int size) {
        this.size = size;
    }
}
