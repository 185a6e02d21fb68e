/*
 * Runs an equipment shop screen with a single shelf item for sale, a repair dialog and a trash
 * dialog for owned equipment, an inventory bag and a two-row coin display. Purchases and repairs
 * read and reduce the balance given by getTttppbValue, then rebuild the coin bar. A purchase also
 * refreshes each shelf item's dimmed or grayed state. Each dialog turns off main-stage touch while
 * open and turns it back on when closed. initScreen builds everything in order: background, tile
 * map, desk, overlay buttons, repair and trash buttons placed against the desk, coin bar, message
 * box, then the shelf item.
 */
package app.market;

import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import app.events.NotifyingGroup.Listener;

import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.CoinCounter;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.MapAssetManager;
import app.game4.PropertyFile;
import app.game4.SoundManager;

import shields.Costume;

import game.hud.Dialog;
import game.hud.InventoryDialog;

import game.effect.ChatEffect;
import game.effect.Repairable;
import app.equipment.Shield;

import game.level.ColorPanel;
import game.level.NotificationPanel;

import tiled.TileLayerActor;

import app.widgets.FlagButton;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import java.util.Iterator;

public class ItemShopScreen extends BaseScreen {
	private Group coinBar;
	private NotificationPanel messageBox;
	private Image desk;
	private ColorPanel dimmer; 
	private Dialog popup;
	/**
	 * Optional price overrides read from shop2.txt; only the shield_wood key is read, both for the
	 * shelf item and for the shield repair base price.
	 */
	private PropertyFile itemsConfig = new PropertyFile("shop2.txt");
	/**
	 * Holds only ShopItem instances, which refreshItemStates casts to.
	 */
	private final Array items = new Array();
	
	/**
	 * A 132x132 shelf slot with the item picture, a coin price and a hidden tilted ribbon that
	 * grayOut reveals. target is what buyItem adds to the inventory when it is a ChatEffect.
	 */
	private static class ShopItem extends Group {
		private int price;
		private String imageName;
		private Object target;
		private Image icon;
		private CoinCounter priceTag;
		private Group overlay; 
		
		public ShopItem(String name, int price, String imageName, Object target) {
			setSize(132, 132);
			setName(name);
			this.price = price;
			this.imageName = imageName;
			this.target = target;
			icon = ImageFactory.image("images/" + imageName + ".png");
			addActor(icon);
			icon.setX(getWidth() / 2, Align.center);
			priceTag = new CoinCounter(price, Align.center);
			addActor(priceTag);
			priceTag.setX(getWidth() / 2 - priceTag.getWidth() / 2);
			overlay = new Group();
			// The nine-patch with 8-pixel borders keeps the ribbon's corners unstretched at
			// 106x35.
			Actor ribbon = new Image(new NinePatch(Atlases.guiAtlas.findRegion("round_rect1"), 8, 8, 8, 8));
			ribbon.setSize(106, 35);
			overlay.setSize(ribbon.getWidth(), ribbon.getHeight());
			overlay.addActor(ribbon);
			overlay.setY(20);
			overlay.setOrigin(Align.center);
			// Rotated 10 degrees around its center, 20 pixels up from the slot's bottom.
			overlay.setRotation(10);
			Label messageLabel = UiUtils.createLabel(GameSettings.languageTable.getText(41), Fonts.buttonFont, Fonts.lightColor);
			overlay.addActor(messageLabel);
			messageLabel.setX(overlay.getWidth() / 2, Align.center);
			messageLabel.setY(overlay.getHeight() / 2, Align.center);
			addActor(overlay);
			overlay.setX(getWidth() / 2 - overlay.getWidth() / 2);
			overlay.setVisible(false);
		}

		/**
		 * Blocks clicks on the slot, darkens the icon to 0.7 on each color channel and shows the
		 * ribbon.
		 */
		private void grayOut() {
			setTouchable(Touchable.disabled);
			icon.getColor().r = 0.7f;
			icon.getColor().g = 0.7f;
			icon.getColor().b = 0.7f;
			overlay.setVisible(true);
		}
		
		/**
		 * Marks the price as dimmed; refreshItemStates calls it when the balance is below the
		 * price.
		 */
		public void refreshState() {
			priceTag.setDimmed(true);
		}
	}
	
	/**
	 * Only registers the item and its click handler; layoutItems puts it on the stage.
	 */
	private void addItem(final ShopItem item) {
		items.add(item);
		item.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("click");
				showItemDetail(item);
			} 
			
		});
	}

	/**
	 * Adds every item at y = 180 and spreads them over the 376 pixels centered on the screen.
	 * These match the desk, since the desk is also centered horizontally.
	 */
	private void layoutItems() {
		for (Object obj : items) {
			Actor actor = (Actor) obj;
			addToMainStage(actor);
			actor.setY(180);
		}
		float leftBound = getScreenWidth() / 2 - 188;
		float rightBound = getScreenWidth() / 2 + 188;
		if (items.size > 0) {
			app.game4.UiUtils.distributeActors(items, leftBound, rightBound);	
		}
	}
	
	private void addRepairAndTrashButtons() {
		FlagButton repairButton = new FlagButton(ImageFactory.image("images/repair.png"));
		addToMainStage(repairButton);
		repairButton.setX(desk.getRight() + 75);
		repairButton.setY(170);
		repairButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("click");
				openRepairDialog();
			} 
			
		});
		Label label1 = UiUtils.createLabel(GameSettings.languageTable.getText(56), Fonts.buttonFont, Fonts.accentColor);
		addToMainStage(label1);
		label1.setX(repairButton.getX() + repairButton.getWidth() / 2, Align.center);
		label1.setY(repairButton.getY() - 30);
		FlagButton trashButton = new FlagButton(ImageFactory.image("images/trash.png"));
		addToMainStage(trashButton);
		trashButton.setX(desk.getX() - 75, Align.right);
		trashButton.setY(repairButton.getY());
		trashButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("click");
				openTrashDialog();
			} 
			
		});
		Label label2 = UiUtils.createLabel(GameSettings.languageTable.getText(4), Fonts.buttonFont, Fonts.accentColor);
		addToMainStage(label2);
		label2.setX(trashButton.getX() + trashButton.getWidth() / 2, Align.center);
		label2.setY(trashButton.getY() - 30);
	}

	/**
	 * Rebuilds the coin bar from scratch so both counts are read again. The bar sits at the top
	 * right, 20 pixels from the right edge and 80 from the top, below the bag button.
	 */
	private void refreshCoinCounter() {
		int lastZ = -1;
		if (coinBar != null) {
			lastZ = coinBar.getZIndex();
			coinBar.remove();
		}
		coinBar = new Group();
		coinBar.setSize(105, 72);
		addToOverlayStage(coinBar);
		// lastZ stays -1 when there was no previous bar, so a new bar keeps its default order; an
		// old index of 0 is not reapplied either.
		if (lastZ > 0) coinBar.setZIndex(lastZ);
		coinBar.setX(getScreenWidth() - coinBar.getWidth() - 20);
		coinBar.setY(getScreenHeight() - coinBar.getHeight() - 80);
		Image upperBar = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg"); 
		coinBar.addActor(upperBar);
		upperBar.setY(40);
		Image coinIcon = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon"); 
		coinBar.addActor(coinIcon);
		coinIcon.setY(upperBar.getY() + 3.5f);
		coinIcon.setX(4);
		// The upper row shows getTttnccooValue. The lower row, with the blue icon, shows
		// getTttppbValue, the balance every purchase and repair here uses.
		Label countLabel = UiUtils.createLabel(String.valueOf(GamePrefs.getInstance().getTttnccooValue()), Fonts.buttonFont, Fonts.lightColor);
		coinBar.addActor(countLabel);
		countLabel.setY(coinIcon.getY());
		// Right-aligned 10 pixels inside the row background.
		countLabel.setX(upperBar.getRight() - countLabel.getWidth() - 10);
		Image lowerBar = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg"); 
		coinBar.addActor(lowerBar);
		lowerBar.setY(0);
		Image coinIconB = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon_blue"); 
		coinBar.addActor(coinIconB);
		coinIconB.setY(lowerBar.getY() + 3.5f);
		coinIconB.setX(4);
		Label countLabelB = UiUtils.createLabel(String.valueOf(GamePrefs.getInstance().getTttppbValue()), Fonts.buttonFont, Fonts.lightColor);
		coinBar.addActor(countLabelB);
		countLabelB.setY(coinIconB.getY());
		countLabelB.setX(lowerBar.getRight() - countLabelB.getWidth() - 10);
	} 
	
	// Smallest multiple of max / segs that covers the worn part, or max if none does
	private int computeCount(float thold, int max, int segs) {
		int unit = max / segs;
		int i = 0;
		while (i < max) {
			int amount = max - i;
			// Steps i by max / segs until the remainder max - i falls to max * thold. With thold
			// 0.5, max 200 and segs 5, the unit is 40; remainders 200, 160 and 120 exceed 100, and
			// i = 120 leaves 80, so 120 is returned. thold 1 returns 0 at once, and thold 0 never
			// matches, so max is returned.
			if (amount <= max * thold) return i;
			i += unit;
		}
		return max;
	}

	/**
	 * Turns main-stage touch back on, and removes popup and dimmer only if they are present, so a
	 * second call removes nothing more.
	 */
	private void closePopup() {
		setMainTouchEnabled(true);
		if (popup != null) {
			popup.remove();
			popup = null;
		}
		if (dimmer != null) {
			dimmer.remove();
			dimmer = null;
		}
	} 
	
	/**
	 * Adds one TileLayerActor per tile layer, in the map's layer order, so later layers draw on
	 * top. Non-tile layers are skipped.
	 */
	private void loadMap() {
		TiledMap tiledMap = MapAssetManager.getInstance().loadMap("tiled/shop_2.tmx");
		Iterable layers = tiledMap.getLayers();
		Iterator it = layers.iterator();
		while (it.hasNext()) {
			MapLayer layer = (MapLayer) it.next();
			if (!(layer instanceof TiledMapTileLayer)) continue;
			addToMainStage(new TileLayerActor(batch, tiledMap, (TiledMapTileLayer) layer, camera));
		}	
	}
	
 	/**
 	 * Rechecks the balance even though the confirm button is disabled when coins are short. Only a
 	 * ChatEffect target is added, saved and paid for. In every case, item states and the coin bar
 	 * are refreshed afterward.
 	 */
 	private void buyItem(ShopItem shopItem) {
		int coinCount = GamePrefs.getInstance().getTttppbValue();
		if (shopItem.price > coinCount) return;
		int newCount = coinCount - shopItem.price;
		ChatEffect effect = null;
		if (shopItem.target instanceof ChatEffect) effect = (ChatEffect) shopItem.target;
		if (effect != null) {
			Inventory.getInstance().addEquipment(effect);
			// Equipment is saved before the new balance is stored.
			Inventory.getInstance().saveEquipments();
			GamePrefs.getInstance().setTttppbllko(newCount);
			SoundManager.getInstance().play("cash");
		}
		refreshItemStates();
		refreshCoinCounter();
	}
 
 	/**
 	 * Opens the inventory in locked mode on the overlay stage. Only ACTION_CLOSE is handled, which
 	 * removes the dialog and restores touch.
 	 */
 	private void openBag() {
		setMainTouchEnabled(false);
		final InventoryDialog dialog = new InventoryDialog(getScreenWidth(), getScreenHeight(), false);
		addToOverlayStage(dialog);
		dialog.setLocked(true);
		dialog.setListener(new Listener() {
			
			@Override
			public void onValueChanged(int value1, int value2) {
				if (value1 == InventoryDialog.ACTION_CLOSE) {
					dialog.remove();
					setMainTouchEnabled(true);
				}
			}
			
		});
	}	
	
	/**
	 * A price above the balance dims the tag. A Shield target is grayed out, which blocks further
	 * clicks on it, once the inventory holds equipment 7.
	 */
	private void refreshItemStates() {
		int coins = GamePrefs.getInstance().getTttppbValue();
		for (Object obj : items) {
			final ShopItem shopItem = (ShopItem) obj;
			if (shopItem.price > coins) shopItem.refreshState();
			if (shopItem.target instanceof Shield) {
				if (Inventory.getInstance().hasEquipment(7)) {
					shopItem.grayOut();
				}
			}
		}
	}

	/**
	 * Builds a centered 450x400 dialog over a dimmer, with the item's picture and confirm and
	 * close buttons. Confirm is disabled and untouchable when the balance is below the price.
	 */
	private void showItemDetail(final ShopItem shopItem) {
		setMainTouchEnabled(false);
		addToOverlayStage((dimmer = new ColorPanel(getScreenWidth(), getScreenHeight(), 0.6f)));
		popup = new Dialog(shopItem.getName(), 450, 400, false);
		Button buyButton = popup.addConfirmButton(GameSettings.languageTable.getText(40));
		if (GamePrefs.getInstance().getTttppbValue() < shopItem.price) {
			buyButton.setDisabled(true);
			buyButton.setTouchable(Touchable.disabled);
		}
		popup.addCloseButton();
		addToOverlayStage(popup);
		popup.setX(getScreenWidth() / 2 - popup.getWidth() / 2);
		popup.setY(getScreenHeight() / 2 - popup.getHeight() / 2);
		Actor icon = ImageFactory.image("images/" + shopItem.imageName + ".png");
		popup.addActor(icon);
		icon.setX(popup.getWidth() / 2, Align.center);
		icon.setY(popup.getHeight() / 2 + 30, Align.center);
		popup.setListener(new Listener() {
			
			@Override
			public void onValueChanged(int code, int value) {
				if (code == Dialog.RESULT_CLOSE) {
					closePopup();
				} else if (code == Dialog.RESULT_CONFIRM) {
					// Closes first, then buys; buyItem checks the balance again itself.
					closePopup();
					buyItem(shopItem);
				}
			} 
			
		});
	}
 	
	/**
	 * Lists every Repairable equipment with a repair cost from computeCount. The base is 200, or
	 * for a Shield the shield_wood price from shop2.txt, with GameSettings.maxEnemies as the
	 * fallback. That base is split into 5 steps by the costume's wear ratio.
	 */
	private void openRepairDialog() {
		final MerchantItemGrid itemGrid = new MerchantItemGrid(GameSettings.languageTable.getText(56), getScreenWidth(), getScreenHeight());
		addToOverlayStage(itemGrid);
		setMainTouchEnabled(false);
		Array serviceables = Inventory.getInstance().getEquipments();
		final Array itemsToFix = new Array();
		for (Object obj : serviceables) {
			ChatEffect thing = (ChatEffect) obj;
			if (thing instanceof Repairable) {
				Costume costume = ((Repairable) thing).getCostume();
				final MerchantItemGrid.SlotEntry slotEntry = new MerchantItemGrid.SlotEntry();
				slotEntry.item = thing;
				float wear = costume.getWearRatio();
				int initialPrice = 200;
				if (thing instanceof Shield) {
					initialPrice = GameSettings.maxEnemies;
					if (itemsConfig.has("shield_wood")) {
						initialPrice = itemsConfig.getInt("shield_wood", GameSettings.maxEnemies);
					}
				}
				// For example, base 200 with wear ratio 0.9: 200 exceeds 180 but 160 does not, so
				// the cost is 40.
				slotEntry.count = computeCount(wear, initialPrice, 5);
				slotEntry.variant = 1;
				itemsToFix.add(slotEntry);
			}
		}
		itemGrid.setItems(itemsToFix);
		itemGrid.setListener(new Listener() {
			
			@Override
			public void onValueChanged(int action, int slot) {
				// Action 1 closes the grid. Action 2 repairs the entry at index slot, which
				// indexes itemsToFix in the order the entries were added.
				if (action == 1) {
					itemGrid.remove();
					setMainTouchEnabled(true);	
				} else if (action == 2) {
					ChatEffect objString = ((MerchantItemGrid.SlotEntry) itemsToFix.get(slot)).item;
					int repairCost = ((MerchantItemGrid.SlotEntry) itemsToFix.get(slot)).count;
					if (GamePrefs.getInstance().getTttppbValue() >= repairCost) {
						// A zero cost shows a not-broken message and takes no coins.
						if (repairCost == 0) {
							String message = "";
							if (GameSettings.languageTable.getLanguageIndex() == 1) {
								message = "Tidak rusak";
							} else {
								message = "not broken";
							}
							SoundManager.getInstance().play("click");
							messageBox.showMessage(message);	
						} else {
							// Pays, repairs one step and saves. It then removes and reopens the
							// grid, so every cost is recomputed from the new wear.
							GamePrefs.getInstance().addTttppValue(-repairCost);
							refreshCoinCounter();
							if (objString instanceof Repairable) {
								((Repairable) objString).getCostume().repair(1);	
							}
							Inventory.getInstance().saveEquipments();
							SoundManager.getInstance().play("cash");
							itemGrid.remove();
							openRepairDialog();
						}
					} else {
						// Balance below cost: only a message is shown and nothing is charged.
						String message = "";
						if (GameSettings.languageTable.getLanguageIndex() == 1) {
							message = "Koin tidak cukup!";
						} else {
							message = "not enough coins!";
						}
						messageBox.showMessage(message);
						SoundManager.getInstance().play("click");
					}
				}
			} 
			
		});
	}
	
	/**
	 * Lists equipment whose isBroken is true. Picking an entry removes it from the inventory and
	 * rebuilds the list by reopening the dialog; action 1 closes it and restores touch.
	 */
	private void openTrashDialog() {
		Array serviceables = Inventory.getInstance().getEquipments();
		Array brokenItems = new Array();
		for (Object obj : serviceables) {
			ChatEffect chatEffect = (ChatEffect) obj;
			if (chatEffect.isBroken()) {
				MerchantItemGrid.SlotEntry slotEntry = new MerchantItemGrid.SlotEntry();
				slotEntry.item = chatEffect;
				brokenItems.add(slotEntry);
			}
		}
		final MerchantItemGrid itemSlots = new MerchantItemGrid(GameSettings.languageTable.getText(4), getScreenWidth(), getScreenHeight());
		itemSlots.setItems(brokenItems);
		addToOverlayStage(itemSlots);
		setMainTouchEnabled(false);
		// Final alias so the listener can index the same entries the grid shows.
		final Array originalArray = brokenItems;
		itemSlots.setListener(new Listener() {
			
			@Override
			public void onValueChanged(int value1, int value2) {
				if (value1 == 1) {
					itemSlots.remove();
					setMainTouchEnabled(true);	
				} else if (value1 == 2) {
					MerchantItemGrid.SlotEntry slotEntry = (MerchantItemGrid.SlotEntry) originalArray.get(value2);
					Inventory.getInstance().removeEquipment(slotEntry.item);
					SoundManager.getInstance().play("click");
					itemSlots.remove();
					openTrashDialog();
				}
			} 
			
		});
	}
	
	@Override
	protected void afterRender(float deltaSecs) {
		super.afterRender(deltaSecs);
		// messageBox is assigned only in initScreen, so this needs initScreen to have run before
		// the first render.
		messageBox.update(deltaSecs);
	}
	
	@Override
	protected void initScreen() {
		// Background first, then the tile layers, then the desk, so each draws over the one
		// before.
		fitActor(ImageFactory.image("bgs/bg3.png"), true, false);
		loadMap();
		addToMainStage(desk = ImageFactory.image("images/shop1_desk.png"));
		desk.setX(getScreenWidth() / 2 - desk.getWidth() / 2);
		desk.setY(28);
		Button bagButton = ButtonFactory.createImageButton("bag_btn");
		addToOverlayStage(bagButton);
		// Bag button at the top right and back button at the top left, both on the overlay stage.
		bagButton.setX(getScreenWidth() - bagButton.getWidth() - 20);
		bagButton.setY(getScreenHeight() - bagButton.getHeight() - 20);
		bagButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent inputEvent, float n, float n2) {
				SoundManager.getInstance().play("click");
				openBag();
			} 
		});
		Actor backButton = ButtonFactory.createBackButton();
		addToOverlayStage(backButton);
		backButton.setX(20);
		backButton.setY(getScreenHeight() - backButton.getHeight() - 20);
		backButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("click");
				// The back button sends result 1.
				sendResult(1);
			} 
			
		});
		// Needs desk, set above, since both buttons are placed against its edges.
		addRepairAndTrashButtons();
		refreshCoinCounter();
		// Created before the shelf item; the repair dialog shows its messages here.
		messageBox = new NotificationPanel(overlayStage);
    	// The price defaults to GameSettings.maxEnemies unless shop2.txt has shield_wood; the same
    	// rule sets the shield repair base.
    	int price = GameSettings.maxEnemies;
    	if (itemsConfig.has("shield_wood")) {
    		price = itemsConfig.getInt("shield_wood", GameSettings.maxEnemies);
    	}
		addItem(new ShopItem(GameSettings.languageTable.getText(55), price, "shield_wood", ChatEffect.create(7, 1)));
		layoutItems();
		// Runs after layout, so the new item starts dimmed or grayed to match the current balance
		// and inventory.
		refreshItemStates();
	}
}
