/*
 * A body-only actor of the given size, with nothing drawn, no collision and no gravity.
 */
package game.level;

import app.collision.GameActor;

public class InvisibleBody extends GameActor{

	public InvisibleBody(float width, float height) {
		setBodySize(width, height);
		setCollidable(false);
		setGravityScale(0);
	}
}
