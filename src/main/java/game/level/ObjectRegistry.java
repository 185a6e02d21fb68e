package game.level;

/**
 * The shared registry of the running level chain; GameController drops it when the chain is
 * cleared.
 */
public class ObjectRegistry {
    public static ObjectRegistry instance;
}
