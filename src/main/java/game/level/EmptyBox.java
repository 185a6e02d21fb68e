/*
 * An actor that neither collides nor feels drag, with nothing attached to it.
 */
package game.level;

import app.collision.GameActor;

public class EmptyBox extends GameActor {
	public EmptyBox() {
		setCollidable(false);
		setDrag(0);
	}
}
