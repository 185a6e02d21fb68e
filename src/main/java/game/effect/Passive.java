package game.effect;

/**
 * Equipment that works just by being carried, such as the diving gear (9): it is neither used nor
 * taken up in hand.
 */
public class Passive extends ChatEffect {
	public Passive(int id, float durability) {
		super(id, durability);
	}
}
