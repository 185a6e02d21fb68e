package props;

import app.collision.GameActor;

/**
 * Slippery ground: touching it keeps a character's ice timer running.
 */
public class IceSurface extends GameActor {
}
