/*
 * Collects actors passed to add in an array that getItems exposes; its per-frame update does
 * nothing.
 */
package app.ai;

import app.collision.GameActor;

import com.badlogic.gdx.utils.Array;

public class ActorCollector extends Behavior {
	private Array items = new Array();	

	public void add(GameActor actor) {
		items.add(actor);
	}

	public Array getItems() {
		return items;
	}
	@Override
	public void update(float dt) {
	}

}
