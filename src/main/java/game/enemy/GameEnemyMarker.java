package game.enemy;

/**
 * Marks an actor whose body reaches far below its visible part: a CatchArea measures it 20 above
 * its bottom instead of at its y.
 */
public interface GameEnemyMarker {
}
