package game.level;

import app.collision.GameActor;

/**
 * A cannon of a level. An enemy that revives takes half the knock-back from a cannon's hit.
 */
public class Cannon extends GameActor {
}
