package app.game4;

/**
 * Holder of the state shared by the levels of one run. GameController drops it with the other
 * static pools, so the next level builds a new one.
 */
public class LevelStatics {
    public static LevelStatics instance;
}
