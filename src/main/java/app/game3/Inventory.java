/*
 * Holds up to nine shop items in a lazily created single instance. Items are loaded from the
 * session store's purchase list on creation, and saveItems writes each item's level back.
 */
package app.game3;

import app.game2.SessionStore;
import app.items.ShopItem;
import com.badlogic.gdx.utils.Array;

public class Inventory {

	// singleton
	private static Inventory instance;

	private final Array items = new Array();// <shopItem>

	private Inventory() {
		loadItems();
	}

	public static Inventory getInstance() {
		if (instance == null) {
			instance = new Inventory();
		}

		return instance;
	}

	private void loadItems() {
		// preload items, previously purchased
		int[] preload = SessionStore.getInstance().getPurchases();
		for (int preloadItem : preload) {
			addItem(ShopItem.create(preloadItem));
		}
	}

	public void addItem(ShopItem clone) {
		// Items past the capacity are dropped silently, including extra entries in the stored
		// purchase list.
		if (items.size >= getCapacity()) {
			return;
		}
		items.add(clone);
	}

	public int getCapacity() {
		return 9;
	}

	public Array getItems() {
		return items;
	}

	public void removeItem(ShopItem shopItem) {
		// Removes by identity, so only the exact instance held in the list is removed.
		items.removeValue(shopItem, true);
	}

	public void saveItems() {
		// make a shadow array<int>
		int[] saves = new int[items.size];
		for (int i = 0; i < saves.length; i++) {
			saves[i] = ((ShopItem) items.get(i)).getLevel();
		}

		SessionStore.getInstance().setPurchases(saves);
	}
}
