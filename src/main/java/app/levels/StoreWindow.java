/*
 * Builds a store overlay: a background that captures all input, a centred dialog with a coin
 * counter and a bag button, and three items in a row. An item's buy button makes the window run
 * purchase. If the inventory is full, it shows a timed notice. Otherwise, if the count covers the
 * price, it deducts the price, refreshes the counter, shows a timed notice and adds the item.
 * Closing the dialog notifies index 1, and the bag button opens at most one bag screen.
 */
package app.levels;

import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;

import app.game2.GameAtlases;
import app.game2.GameConfig;
import app.game2.GameFonts;
import app.game2.RectPanel;
import app.game2.SessionStore;

import app.game3.BagScreen;
import app.game3.DialogWindow;
import app.game3.Inventory;
import app.game3.SoundManager;

import app.items.ShopItem;

import app.events.NotifyingGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import game.ui.ButtonFactory;
import game.ui.CoinCounter;

public class StoreWindow extends NotifyingGroup {
	private RectPanel background;
	private DialogWindow panel;
	private CoinCounter coinCounter;
	private ImageButton bagButton;
	private Label messageLabel;
	private final Array items = new Array();
	/**
	 * This is null while no bag screen is open; openOverlay checks it so only one can exist.
	 */
	private BagScreen overlay;
	/**
	 * The timer advances only in act, so delayed notice steps fire during this window's stage
	 * updates.
	 */
	private TweenManager timer = new TweenManager();

	public StoreWindow(float panelwidth, float panelheight) {
		setSize(panelwidth, panelheight);
		background = new RectPanel(panelwidth, panelheight, new Color(136));
		addActor(this.background);
		// Swallow all input so nothing behind the store reacts to it
		background.addCaptureListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				return true;
			}
		});

		this.panel = new DialogWindow("Store", 550, 350);
		addActor(this.panel);
		this.panel.setX(getWidth() / 2 - this.panel.getWidth() / 2);
		this.panel.setY(getHeight() / 2 - this.panel.getHeight() / 2);
		SoundManager.getInstance().playSound("pintu_buka");

		this.panel.setListener(new NotifyingGroup.Listener() {
			@Override
			public void onValueChanged (int event, int value){
                if (event == DialogWindow.CLOSE_ACTION) {
					SoundManager.getInstance().playSound("pintu_tutup");
					// Index 1 tells this window's listener that the store was closed; the window
					// does not remove itself here.
					StoreWindow.this.notifyIndex(1);
				}
				
			}
		});
		this.coinCounter = new CoinCounter();
		this.coinCounter.setValue(SessionStore.getInstance().getPlayCount());
		this.panel.addActor(this.coinCounter);
		this.coinCounter.setX(20);
		this.coinCounter.setY(this.panel.getHeight() - this.coinCounter.getHeight() - 20);

		this.bagButton = new ImageButton(new TextureRegionDrawable(GameAtlases.uiAtlas.findRegion("bag")), new TextureRegionDrawable(GameAtlases.uiAtlas.findRegion("bag2")));
		this.panel.addActor(this.bagButton);
		this.bagButton.setX(20);
		this.bagButton.setY(this.coinCounter.getY() - this.bagButton.getHeight() - 40);
		this.bagButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSound("tombol");
				StoreWindow.this.openOverlay();
			}
		});
		// Each entry takes display text from the ads table, a price and an id passed to
		// ShopItem.create. A fourth entry would also need the count passed to layoutItems changed.
		this.items.add(new StoreItem(GameConfig.ads.getText(1), 10, 2));
		this.items.add(new StoreItem(GameConfig.ads.getText(2), 10, 1));
		this.items.add(new StoreItem(GameConfig.ads.getText(14), 20, 3));

		layoutItems(0, 3);
	}

	private void fadeOutInventoryFullNotice() {
		this.messageLabel.addAction(Actions.fadeOut(0.3F));
	}

	private void removeInventoryFullNotice() {
		this.messageLabel.remove();
		this.messageLabel = null;
	}

	private void fadeOutNotEnoughCoinsNotice() {
		this.messageLabel.addAction(Actions.fadeOut(0.3F));
	}

	private void removeNotEnoughCoinsNotice() {
		this.messageLabel.remove();
		this.messageLabel = null;
	}

	private void purchase(StoreItem item) {
		// Capacity is checked before price, so a full inventory blocks the purchase even when
		// coins suffice, and no coins are spent.
		if (Inventory.getInstance().getItems().size >= Inventory.getInstance().getCapacity()) {
			// Only one notice shows at a time. Clicks made while one is on screen add no label and
			// schedule nothing more.
			if (this.messageLabel == null) {
				this.messageLabel = UiUtils.createLabel(GameConfig.ads.getText(5), GameFonts.fontMedium, GameFonts.textColor);
				this.panel.addActor(this.messageLabel);
				SoundManager.getInstance().playSound("penuh");
				this.messageLabel.setY(this.bagButton.getY() - this.messageLabel.getHeight());
				this.messageLabel.setX(this.bagButton.getX(1) - this.messageLabel.getWidth() / 2.0F);
				final StoreWindow self = this;
				// The fade starts at 2.0 s. At 2.5 s, after the 0.3 s fade has ended, the label is
				// removed and the field cleared so a later notice can appear.
				this.timer.addOneShot(2.0F, () -> {
					self.fadeOutInventoryFullNotice();
				});
				this.timer.addOneShot(2.5F, () -> {
					self.removeInventoryFullNotice();
				});
			}

		} else if (item.price <= SessionStore.getInstance().getPlayCount()) {
			// The negated price is passed in, then the count is reread so the counter shows the
			// value after that call.
			SessionStore.getInstance().setLevelPlayed(-item.price);
			this.coinCounter.setValue(SessionStore.getInstance().getPlayCount());
			// Unlike the full-inventory branch, the item is still added below when a notice is
			// already showing.
			if (this.messageLabel == null) {
				this.messageLabel = UiUtils.createLabel(GameConfig.ads.getText(10), GameFonts.fontMedium, GameFonts.textColor);
				this.panel.addActor(this.messageLabel);
				SoundManager.getInstance().playSound("beli");
				this.messageLabel.setY(this.bagButton.getY() - this.messageLabel.getHeight());
				this.messageLabel.setX(this.bagButton.getX(1) - this.messageLabel.getWidth() / 2.0F);
				final StoreWindow self = this;
				this.timer.addOneShot(2.0F, () -> {
					self.fadeOutNotEnoughCoinsNotice();
				});
				this.timer.addOneShot(2.5F, () -> {
					self.removeNotEnoughCoinsNotice();
				});
			}

			// A new ShopItem is created from the id, and saveItems is called right after each add.
			Inventory.getInstance().addItem(ShopItem.create(item.itemId));
			Inventory.getInstance().saveItems();
		}

	}

	private void openOverlay() {
		if (this.overlay == null) {
			this.overlay = new BagScreen(this.getWidth(), this.getHeight(), false);
			this.addActor(this.overlay);
			this.overlay.setListener(new NotifyingGroup.Listener() {
				@Override
				public void onValueChanged(int event, int value) {
					if (event == BagScreen.ACTION_CLOSE) {
						// Removing the screen and nulling the field lets the bag button open a
						// fresh screen later.
						StoreWindow.this.overlay.remove();
						StoreWindow.this.overlay = null;
					}

				}
			});
		}
	}

	private void layoutItems(int start, int count) {
		// Centres a row of count slots, each assumed 120 wide, with gaps of 10. For example, count
		// 3 on a 550-wide panel gives 275 - 180 - 10 = 85, and the loop then adds 30 to each X.
		float startX = this.panel.getWidth() / 2 - (float)(count * 120 / 2) - (float)(count - 1) * 10.0F / 2.0F;
		float slot = 0.0F;

		// slot always starts at 0 whatever start is, so the first item laid out sits at startX +
		// 30.
		for(int i = start; i < start + count; ++i) {
			final StoreItem item = (StoreItem)this.items.get(i);
			this.panel.addActor(item);
			item.setX((item.getWidth() + 10.0F) * slot + startX + 30.0F);
			item.setY(this.panel.getHeight() / 2.0F - item.getHeight() / 2.0F + 20.0F);
			item.setListener(new NotifyingGroup.Listener() {
				@Override
				public void onValueChanged (int event, int value) {
					// Event 1 is what StoreItem sends from its buy button.
					if (event == 1) {
						StoreWindow.this.purchase(item);
					}
				}
			});
			++slot;
		}

	}

	@Override
	public void act(float delta) {
		super.act(delta);
		this.timer.update(delta);
	}

	/**
	 * Represents one store tile: a background image, the name, the icon of the ShopItem for its
	 * id, a price counter, and a buy button hung below the tile. A click on an enabled button
	 * notifies index 1.
	 */
	private static class StoreItem extends NotifyingGroup {
		private int price;
		private int itemId;
		protected CoinCounter priceCounter;
		protected Button buyButton;

		public StoreItem(String name, int cost, int itemId) {
			setName(name);
			this.price = cost;
			this.itemId = itemId;
			Actor background = ImageFactory.image("ra/images/store_item_bg.png");
			addActor(background);
			setSize(background.getWidth(), background.getHeight());
			Actor title = UiUtils.createLabel(name, GameFonts.fontMedium, Color.WHITE);
			addActor(title);
			title.setX(getWidth() / 2.0F - title.getWidth() / 2.0F);
			title.setY(getHeight() - title.getHeight());
			ShopItem shopItem = ShopItem.create(itemId);
			Actor icon = ImageFactory.atlasImage(GameAtlases.uiAtlas, shopItem.getIconName());
			addActor(icon);
			icon.setX(getWidth() / 2.0F - icon.getWidth() / 2.0F);
			icon.setY(getHeight() - icon.getHeight() - 35.0F);
			this.priceCounter = new CoinCounter();
			this.priceCounter.setValue(cost);
			addActor(this.priceCounter);
			this.priceCounter.setX(getWidth() / 2.0F - this.priceCounter.getWidth() / 2.0F);
			this.priceCounter.setY(6.0F);
			this.buyButton = ButtonFactory.createSizedButton(GameConfig.ads.getText(4), 110.0F);
			addActor(this.buyButton);
			this.buyButton.setX(getWidth() / 2.0F - this.buyButton.getWidth() / 2.0F);
			this.buyButton.setY(-this.buyButton.getHeight() - 10.0F);
			this.buyButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (!StoreItem.this.buyButton.isDisabled()) {
						StoreItem.this.notifyIndex(1);
					}

				}
			});
			// The button is disabled only here, based on the count at construction; later
			// purchases do not update it.
			if (cost > SessionStore.getInstance().getPlayCount()) {
				this.buyButton.setDisabled(true);
			}

		}

	}
}
