package game.enemy;

/**
 * An enemy that the hero's hits cannot reach.
 */
public interface ShieldedEnemy {
}
