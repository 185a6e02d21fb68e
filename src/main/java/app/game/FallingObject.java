package app.game;

import app.collision.GameActor;

/**
 * Something that drops from above onto the characters below it.
 */
public class FallingObject extends GameActor {
}
