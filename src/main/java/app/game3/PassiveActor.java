/*
 * A game actor whose active and solid flags are both switched off.
 */
package app.game3;

import app.collision.GameActor;

public class PassiveActor extends GameActor {

    public PassiveActor() {
        setActive(false);
        setSolid(false);
    }

}
