package props;

import app.collision.GameActor;

/**
 * Mud: a character inside it moves on terrain type 1; its left and right edges bound the mud.
 */
public class MudArea extends GameActor {
}
