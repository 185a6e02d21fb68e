package game.effect;

import shields.Costume;

/**
 * Equipment whose worn part (its costume) wears down and can be repaired at the fixer or the shop.
 */
public interface Repairable {
	Costume getCostume();
}
