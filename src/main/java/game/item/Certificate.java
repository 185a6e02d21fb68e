package game.item;

/**
 * The certificate for finishing the game (item 22); the bag shows it drawn out in full.
 */
public class Certificate extends Pickup {
	public Certificate() {
		super(22);
	}
}
