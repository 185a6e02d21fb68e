package game.objects;

/**
 * A piece of scenery placed from the map that the hero can touch; scenes clear it away when their
 * story moves on.
 */
public class Decoration extends GameObject {
}
