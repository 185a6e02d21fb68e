package app.game4;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * Picks item IDs at random in proportion to their weights. The same ID may be added more than
 * once.
 */
public class WeightedPicker {

    private static class Entry {
        public int itemId;
        public float weight;
        public float start;

        public Entry(int itemId, float weight) {
            this.itemId = itemId;
            this.weight = weight;
        }
    }

    private final Array<Entry> entries = new Array<>();
    private float totalWeight;

    /**
     * Gives each entry the range (start, start + weight]. Weights 2 and 3 get starts 0 and 2, for
     * a total of 5.
     */
    private void recalculate() {
        totalWeight = 0f;

        // Assign cumulative start positions to each weighted entry
        for (Entry entry : entries) {
            entry.start = totalWeight;
            totalWeight += entry.weight;
        }
    }

    /**
     * Adds a new weighted item.
     *
     * @param itemId Integer identifier, must be >= 0.
     * @param weight Relative probability for selecting this item.
     */
    public void add(int itemId, float weight) {
        // -1 is reserved as pick()'s "nothing picked" result.
        if (itemId < 0) {
            throw new Error("ID must be >=0");
        }

        entries.add(new Entry(itemId, weight));
        // Every add and every remove rebuilds all ranges.
        recalculate();
    }

    /**
     * Picks a random item based on weighted probabilities.
     *
     * @return Selected item's ID, or -1 if no entry is picked.
     */
    public int pick() {
        if (entries.size <= 0) {
            return -1;
        }

        // Random value between 0 and total weight
        float chance = MathUtils.random(0f, totalWeight);

        // The draw selects the entry whose range contains it, so weight 3 out of a total of 5 wins
        // about 60% of draws.
        for (Entry entry : entries) {
            if (chance > entry.start && chance <= (entry.start + entry.weight)) {
                return entry.itemId;
            }
        }

        return -1;
    }

    /**
     * Removes an item from the picker.
     *
     * @param itemId Item ID to remove.
     */
    public void remove(int itemId) {
        // Only the first entry with this ID is removed, compared by identity. Ranges are rebuilt
        // even when no ID matched.
        for (Entry entry : entries) {
            if (entry.itemId == itemId) {
                entries.removeValue(entry, true);
                break;
            }
        }

        recalculate();
    }

}
