/*
 * A GameActor subtype that declares no members of its own.
 */
package game.level;

import app.collision.GameActor;

public class Hazard extends GameActor {
}
