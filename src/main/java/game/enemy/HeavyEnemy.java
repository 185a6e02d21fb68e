package game.enemy;

/**
 * An enemy whose landed hits shake the hero's camera.
 */
public interface HeavyEnemy {
}
