package game.level;

/**
 * A patrol walker without a target.
 */

public class DefaultPatroller extends PatrolWalker {
    public DefaultPatroller(float x, float y) {
        // Empty target name and target id 0.
        super(x, y, "", 0);
    }
}
