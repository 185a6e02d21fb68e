package app.zones;

import app.collision.GameActor;

/**
 * Area that shocks the hero who touches it.
 */
public class ShockZone extends GameActor {
}
