/*
 * A non-colliding area that fires its KIND event, carrying its index, when the hero overlaps it.
 * It then turns itself inactive until reset is called.
 */
package game.level;

import app.events.IdGenerator;
import app.screen.BaseScreen.ScreenData;
import app.collision.GameActor;
import game.enemy.Hero;

public class TriggerZone extends GameActor {
	public static final int KIND=IdGenerator.nextId();
	private int index;
	public TriggerZone(float width,float height,int index) {
		setBodySize(width, height);
		this.index=index;
		setCollidable(false);
		setDrag(0);
	}
	public void trigger() {
		setActive(false);
		fireEvent(KIND, new ScreenData(index));
	}
	@Override
	public void onOverlap(GameActor actor) {
		super.onOverlap(actor);
		if(actor instanceof Hero) {
			trigger();
		}
	}
	/**
	 * Re-enables the zone so a later overlap can fire it again.
	 */
	public void reset() {
		setActive(true);
	}
}
