package game.enemy;

/**
 * An enemy that throws a grounded hero up while it is launching.
 */
public interface SpringEnemy {
    boolean isLaunching();
}
