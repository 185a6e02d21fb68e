package props;

import app.collision.GameActor;

/**
 * Pad that a falling character lands on to jump again.
 */
public class JumpPad extends GameActor {
}
