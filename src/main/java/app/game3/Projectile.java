/*
 * Base for small collidable actors (type 6, radius 2) that destroy themselves and fire
 * EVENT_EXPIRE on any collision; placeAt() moves one and then applies update(0).
 */
package app.game3;

import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.events.IdGenerator;

public abstract class Projectile extends GameActor {

	public static final int EVENT_EXPIRE = IdGenerator.nextId();

	public Projectile() {
		setType(6);
		setRadius(2.0f);
	}

	public void placeAt(float x, float y) {
		setPosition(x, y);
		update(0);
	}

	@Override
	public void onCollision(Array otherActors) {
		super.onCollision(otherActors);
		destroy();
		fireEvent(EVENT_EXPIRE);
	}
}
