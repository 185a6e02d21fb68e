/*
 * An actor with a body of the given width and height that neither collides nor feels drag.
 */
package game.level;

import app.collision.GameActor;

public class HiddenBox extends GameActor {
	public HiddenBox(float width, float height) {
		setBodySize(width, height);
		setCollidable(false);
		setDrag(0);
	}
}
