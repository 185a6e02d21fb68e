/*
 * Keeps a list of game actors with no duplicate references, and finds an actor by the key value
 * that type-4 actors carry.
 */
package app.game3;

import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.pickups.KeyPickup;

public class ActorList {

    private final Array<GameActor> actors = new Array<>();

    public void addActor(GameActor actor) {
        // The identity flag compares by reference, so one object is never added twice, but two
        // distinct equal actors both are.
        if (!actors.contains(actor, true)) {
            actors.add(actor);
        }
    }

    public GameActor findEntityById(int entityId) {
        
        for (GameActor a : actors) {
            // Only type-4 actors are cast to KeyPickup. Returns the first match, or null.
            if (a.getType() == 4) {
                if ( ((KeyPickup)a).getKey() == entityId) {
                    return a;
                }
            }
        }

        return null;
    }

}
