package game.enemy;

/**
 * An enemy whose hits freeze; frost protection resists them.
 */
public interface FrostEnemy {
}
