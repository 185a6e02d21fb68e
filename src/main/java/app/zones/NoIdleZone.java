package app.zones;

import app.collision.GameActor;

/**
 * Area where the hero does not fall into its idle animations.
 */
public class NoIdleZone extends GameActor {
}
