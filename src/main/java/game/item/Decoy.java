package game.item;

/**
 * Fruit (item 6): it lures the forest's creatures, which leave it be instead of carrying it off,
 * and the hero can eat it.
 */
public class Decoy extends Pickup {
	public Decoy() {
		super(6);
	}
}
