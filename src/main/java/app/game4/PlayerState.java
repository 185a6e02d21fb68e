package app.game4;

/**
 * The player's state within one level: how many of the level's spawned pickups (the fruit) the
 * player has taken. GameController resets it whenever a new level is created.
 */
public class PlayerState {
    private static PlayerState current = new PlayerState();
    private int count;

    public static PlayerState current() {
        return current;
    }

    public static void reset() {
        current = new PlayerState();
    }

    public int getCount() {
        return count;
    }

    public void addCount() {
        count++;
    }
}
