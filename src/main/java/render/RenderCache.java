package render;

/**
 * Holder of the render cache shared by the level screens. GameController drops it with the other
 * static pools, so the next level builds a new one.
 */
public class RenderCache {
    public static RenderCache cache;
}
