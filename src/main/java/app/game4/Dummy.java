package app.game4;

import app.collision.GameActor;

/**
 * An attacker with no weapon of its own; its hits cannot be parried.
 */
public class Dummy extends GameActor {
}
