package app.zones;

import app.collision.GameActor;
import app.events.IdGenerator;

/**
 * Area that boosts the hero who touches it; each touch activates it and tells its listener.
 */
public class BoostZone extends GameActor {
    public static final int EVENT_ACTIVATE = IdGenerator.nextId();

    public void activate() {
        fireEvent(EVENT_ACTIVATE);
    }
}
