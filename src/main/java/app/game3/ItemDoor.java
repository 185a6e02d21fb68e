/*
 * Door that can be opened only once. After the first openDoor, both opening and closing do
 * nothing, and each state change also fires an item event after the base door's event.
 */
package app.game3;

import app.collision.GameActor;
import app.events.IdGenerator;

public class ItemDoor extends Door {

	public static final int ITEM_OPEN_EVENT = IdGenerator.nextId();
	public static final int ITEM_CLOSE_EVENT = IdGenerator.nextId();

	private GameActor item;
	private boolean used;

	public ItemDoor(boolean horizontal, float gateSize, GameActor item) {
		super(horizontal, gateSize);

		this.item = item;
		used = false;
	}

	@Override
	public void openDoor() {
		if (used) {
			// only open once
			return;
		}
		// used is set even when this base call returns early because the door was not closed.
		super.openDoor();
		// open only once
		used = true;
		fireEvent(ITEM_OPEN_EVENT);
	}

	@Override
	public void closeDoor() {
		if (used) {
			return;
		}
		super.closeDoor();
		fireEvent(ITEM_CLOSE_EVENT);
	}

	public GameActor getItem() {
		return item;
	}

	public boolean isUsed() {
		return used;
	}
}
