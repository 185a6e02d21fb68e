/*
 * Runs a furniture shop kept by the npc found as "dodo". loadShopItems builds the catalogue, takes
 * out one entry for each id recorded in GamePrefs' dcr list, then keeps one entry per id. Opening
 * the clerk's menu shows a PagedOrderPanel. Picking an item empties the clerk's dialog text and
 * asks about the order, which lets handleCollected recognise the answer. Answer 0 charges coins
 * and gems, records the id, rebuilds the catalogue, saves, and plays a delivery animation that
 * ends with a message from the clerk.
 */
package game.scene;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import game.level.ColorPanel;
import game.level.LevelScreen;
import game.level.TalkBubble;

import game.hud.DialogPanel;
import game.hud.PagedOrderPanel;

import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;

import app.events.NotifyingGroup;

import game.enemy.Npc;

public class FurnitureShopScene extends LevelScreen {

	private Npc clerk;
	private DialogPanel dialogPanel;
	private PagedOrderPanel itemMenu;
	/**
	 * Set by showOrderPrompt and read by handleCollected, so it must be set before an answer of 0
	 * arrives.
	 */
	private ShopItem selectedItem;
	private final Array<ShopItem> shopItems = new Array<ShopItem>();

	public FurnitureShopScene(String name, Config config) {
		super(name, config);
	}

	private void addShopItem(int itemId, String englishLabel, String indonesianLabel, String iconName, int coinPrice, int gemPrice) {
		ShopItem item = new ShopItem();
		item.itemId = itemId;
		// The label is fixed when the item is added, with language index 1 picking the second
		// label, so a language change needs loadShopItems again.
		item.label = (GameSettings.languageTable.getLanguageIndex() == 1) ? indonesianLabel : englishLabel;
		item.iconName = iconName;
		item.coinPrice = coinPrice;
		item.gemPrice = gemPrice;
		shopItems.add(item);
	}

	private void showItemMenu(float x, float y) {
		itemMenu = new PagedOrderPanel(x, y, shopItems);
		addToOverlayStage(itemMenu);
		// The panel is centred on screen, replacing the x and y it was built with.
		itemMenu.setX(getScreenWidth() / 2.0f - itemMenu.getWidth() / 2.0f);
		itemMenu.setY(getScreenHeight() / 2.0f - itemMenu.getHeight() / 2.0f);
		itemMenu.setListener(new NotifyingGroup.Listener() {
			@Override
			public void onValueChanged(int eventId, int resultCode) {
				// Only event 1 (an item was picked) is handled. The open dialog panel is dismissed
				// and cleared before the clerk's prompt replaces it.
				if (eventId == 1) {
					ShopItem selected = itemMenu.getPendingOrder();
					dialogPanel.dismiss();
					dialogPanel = null;
					showOrderPrompt(selected);
				}
			}
		});
	}

	private static void playConstructionSound() {
		SoundManager.getInstance().getParent().playFile("construction.ogg");
	}

	private static void fadeOutActor(ColorPanel panel) {
		panel.addAction(Actions.fadeOut(0.4f));
	}

	private void onDeliveryDone(ColorPanel panel) {
		panel.remove();

		if (GameSettings.languageTable.getLanguageIndex() == 1) {
			// The delivery panel is removed before the clerk announces the delivery.
			clerk.appendDialogLine(",,\"OK selesai, barangnya sudah aku antar ke rumahmu\"");
		} else {
			clerk.appendDialogLine(",,\"Done, it has been delivered to your house\"");
		}

		startEnemyDialog(clerk, player);
	}

	private void showOrderPrompt(ShopItem item) {
		selectedItem = item;
		clerk.setDialogText("");
		clerk.clearDialog();

		// Both comparisons are strict, so the exact price is not enough. 400 gold can't buy the
		// 400-coin rack, and with 0 gems even a 150-coin, 0-gem vase is refused.
		boolean canAfford = Inventory.getInstance().getGold() > item.coinPrice && Inventory.getInstance().getGem() > item.gemPrice;

		if (GameSettings.languageTable.getLanguageIndex() == 1) {
			// Only the affordable case appends a line with "-q-" and two answer words, so the
			// later answer check in handleCollected can see result 0.
			if (canAfford) {
				clerk.appendDialogLine(",,Kamu mau pesan " + item.label + " ?-q-Ya-Tidak");
			} else {
				clerk.appendDialogLine(",,Jadi kamu mau pesan " + item.label + " ?");
				clerk.appendDialogLine(",,Tapi koinmu tidak cukup!");
			}
		} else if (canAfford) {
			clerk.appendDialogLine(",,You want to order " + item.label + " ?-q-Yes-No");
		} else {
			clerk.appendDialogLine(",,So you want to order " + item.label + " ?");
			clerk.appendDialogLine(",,But you do not have enough coins!");
		}

		startEnemyDialog(clerk, player);
	}

	private void loadShopItems() {
		// The array is cleared first, so repeated calls rebuild the catalogue instead of adding to
		// it.
		shopItems.clear();

		// Repeated entries act as stock. Each dcr entry removes one copy: id 4 has five entries,
		// so after three purchases two copies remain and it is still listed once, while a fifth
		// purchase removes it.
		addShopItem(1, "Wood rack", "Rak kayu", "rack_icon", 400, 100);
		addShopItem(11, "Weapon rack", "Rak senjata", "weapon_rack_icon", 500, 200);
		addShopItem(11, "Weapon rack", "Rak senjata", "weapon_rack_icon", 500, 200);
		addShopItem(2, "Photo frame", "Figura", "canvas_l_icon", 200, 75);
		addShopItem(2, "Photo frame", "Figura", "canvas_l_icon", 200, 75);
		addShopItem(3, "Photo frame", "Figura", "canvas_p_icon", 200, 75);
		addShopItem(3, "Photo frame", "Figura", "canvas_p_icon", 200, 75);
		addShopItem(4, "Separator", "Dinding", "separator", 200, 0);
		addShopItem(4, "Separator", "Dinding", "separator", 200, 0);
		addShopItem(4, "Separator", "Dinding", "separator", 200, 0);
		addShopItem(4, "Separator", "Dinding", "separator", 200, 0);
		addShopItem(4, "Separator", "Dinding", "separator", 200, 0);
		addShopItem(5, "Aquarium", "Aquarium", "aquarium", 600, 300);
		addShopItem(6, "Vase", "Vas", "vase1_big", 150, 0);
		addShopItem(6, "Vase", "Vas", "vase1_big", 150, 0);
		addShopItem(7, "Vase", "Vas", "vase2_big", 150, 0);
		addShopItem(7, "Vase", "Vas", "vase2_big", 150, 0);
		addShopItem(8, "Sofa", "Sofa", "sofa1", 300, 75);
		addShopItem(9, "Sofa", "Sofa", "sofa2", 200, 50);
		addShopItem(10, "Sofa", "Sofa", "sofa2", 200, 50);

		int[] dcrList = GamePrefs.getInstance().getDcrList();
		for (int dcrId : dcrList) {
			for (ShopItem item : shopItems) {
				// The break makes each dcr id remove exactly one matching entry.
				if (item.itemId == dcrId) {
					shopItems.removeValue(item, true);
					break;
				}
			}
		}

		// Keep one representative for duplicate item ids
		Array<ShopItem> deduped = new Array<ShopItem>();
		// The first entry for each id is kept, and the catalogue's order is preserved.
		for (ShopItem item : shopItems) {
			boolean found = false;
			for (ShopItem existing : deduped) {
				if (existing.itemId == item.itemId) {
					found = true;
					break;
				}
			}
			if (!found) {
				deduped.add(item);
			}
		}

		shopItems.clear();
		shopItems.addAll(deduped);
	}

	private void playDeliveryAnimation() {
		ColorPanel panel = new ColorPanel(getScreenWidth(), getScreenHeight());
		// The panel starts transparent and becomes fully opaque after 0.4 s.
		panel.getColor().a = 0.0f;
		panel.addAction(Actions.fadeIn(0.4f));
		addToOverlayStage(panel);

		// Timeline: the construction sound at 0.4 s once the panel is opaque, a 0.4 s fade-out
		// from 5 s, and removal plus the delivery line at 5.5 s.
		scheduler.addOneShot(0.4f, () -> playConstructionSound());
		scheduler.addOneShot(5f, () -> fadeOutActor(panel));
		scheduler.addOneShot(5.5f, () -> onDeliveryDone(panel));
	}

	@Override
	public void resume() {
		super.resume();
		// The item menu is dropped on resume, and the reference is cleared so the check holds next
		// time.
		if (itemMenu != null) {
			itemMenu.remove();
			itemMenu = null;
		}
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();

		// The sound is loaded here because playConstructionSound plays it during the delivery.
		SoundManager.getInstance().getParent().load("construction.ogg");

		loadShopItems();

		clerk = findSceneByFile("dodo");
		// "decor" is the clerk's idle text, which handleCollected restores after each order
		// answer.
		clerk.setDialogText("decor");
	}

	@Override
	protected DialogPanel addMenuButton(TalkBubble bubble) {
		// The base panel is stored so that a selection in the item menu can dismiss it.
		dialogPanel = super.addMenuButton(bubble);
		showItemMenu(525.0f, 376.0f);
		return dialogPanel;
	}

	@Override
	protected void handleCollected(Npc speaker, int result) {
		super.handleCollected(speaker, result);

		// Empty text marks the order prompt set by showOrderPrompt; "decor" is restored whatever
		// the answer.
		if (speaker == clerk && speaker.getDialogText().equals("")) {
			speaker.clearDialog();
			speaker.setDialogText("decor");

			if (result == 0) {
				Inventory.getInstance().addGold(-selectedItem.coinPrice);
				Inventory.getInstance().addGem(-selectedItem.gemPrice);
				SoundManager.getInstance().play("cash");

				// The id is recorded before loadShopItems, so the bought copy leaves the
				// catalogue; the flush then stores the gold, gem and dcr changes.
				GamePrefs.getInstance().addDcrValue(selectedItem.itemId);
				loadShopItems();
				updateOverlay();
				GamePrefs.getInstance().flush();

				// The text is emptied again for the delivery, so the clerk's next answer passes
				// the check above and restores "decor".
				speaker.setDialogText("");
				playDeliveryAnimation();
			}
		}
	}

	/**
	 * A catalogue entry whose fields are set only by addShopItem.
	 */
	public static class ShopItem extends Group {
		public int itemId;
		public int coinPrice;
		public int gemPrice;
		public String label;
		public String iconName;
	}
}
