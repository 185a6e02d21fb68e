package props;

import app.collision.GameActor;

/**
 * Soft ground: a character touching it takes it as the ground it climbs on.
 */
public class Cushion extends GameActor {
}
