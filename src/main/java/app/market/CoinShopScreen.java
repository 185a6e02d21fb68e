/*
 * Shows a paged shop shelf on a desk, three items per page, with arrow buttons to change page and
 * a sell button. The constructor fills shelfItems with fixed shelf entries. When the purchase
 * manager is present and installed, it also adds store offers built from the manager's product
 * information. Clicking an offer plays a sound and opens a dialog that starts a store purchase
 * through the purchase manager. Given a positive amount, that dialog also offers a coin purchase.
 * initScreen must run before any paging, because showPage places items relative to the desk and
 * toggles the arrow buttons that initScreen creates.
 */
package app.market;

import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;

import app.events.IdGenerator;
import app.events.NotifyingGroup.Listener;

import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.CoinCounter;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;

import game.hud.Dialog;

import game.level.ColorPanel;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

public class CoinShopScreen extends MarketScreen {
	/**
	 * Result code passed to sendResult when the coin-purchase button in the purchase dialog is
	 * clicked.
	 */
	public static final int CLOSE_CODE = IdGenerator.nextId();
	private ImageButton nextButton, prevButton;
	/**
	 * Current page, counted from 1; showPage sets it and the arrow listeners move it by one.
	 */
	private int page;
	private Image desk;
	/**
	 * Advanced every frame from afterRender.
	 */
	private TweenManager effects = new TweenManager();
	/**
	 * Shelf items currently on the main stage; they are removed and replaced on each page change.
	 */
	private final Array<Actor> shownActors = new Array<Actor>();
	/**
	 * Number of shelf items showPage takes for one page.
	 */
	private final int perPage = 3;
	/**
	 * May be null; addPurchaseOffers then adds no store offers, so the purchase dialog can only be
	 * reached with a non-null manager.
	 */
	private PurchaseManager purchaseManager;
	
	public CoinShopScreen(PurchaseManager purchaseManager) {
		this.purchaseManager = purchaseManager;
		backgroundName = "bg2.png";
		mapName = "shop_1";
		addShelfItem(1);
		addShelfItem(3);
		addShelfItem(4);
		addShelfItem(7);
		addShelfItem(8);
		// Shelf item 6 is only offered once getPpggrrsstValue reaches 5.
		if (GamePrefs.getInstance().getPpggrrsstValue() >= 5) addShelfItem(6);
		// Runs last, so store offers always follow the fixed shelf items and fall on the final
		// pages.
		addPurchaseOffers();
	}

	private void addPurchaseOffers() {
		// No store offers at all unless the manager exists and reports itself installed.
		if (purchaseManager == null) return;
		if (!purchaseManager.installed()) return;
		Information info = purchaseManager.getInformation("coin_pack1");
		// An offer is shown only when the store returned real product information; null or
		// UNAVAILABLE skips it without any message.
		if (info != null && info != Information.UNAVAILABLE) {
			// Captured for the anonymous listener, which forwards the tag's first value as the
			// click code.
			final CoinShopScreen screen = this;
			final PriceTag priceTag = new PriceTag("coin_sack1", info.getLocalPricing(), info.getLocalDescription(), "coin_pack1", 0);
			shelfItems.add(priceTag);
			priceTag.setListener(new Listener() {
				
				@Override
				public void onValueChanged(int value1, int value2) {
					screen.onCoinPackClicked(priceTag, value1, value2);
				} 
				
			});
		}
		// This early return means the big_bag offer needs getObggCountB to be exactly 3, while the
		// coin_pack1 offer above does not.
		if (GamePrefs.getInstance().getObggCountB() != 3) return;
		Information bigInfo = purchaseManager.getInformation("big_bag");
		if (bigInfo != null && bigInfo != Information.UNAVAILABLE) {
			final CoinShopScreen screen = this;
			final PriceTag priceTag = new PriceTag("big_bag", bigInfo.getLocalPricing(), bigInfo.getLocalDescription(), "big_bag", 0);
			shelfItems.add(priceTag);
			priceTag.setListener(new Listener() {
				
				@Override
				public void onValueChanged(int value1, int value2) {
					// Passes 0 as the amount, so the dialog shows only the store purchase button.
					screen.onBigBagClicked(priceTag, 0, value1, value2);
				} 
				
			});
		}
	} 

	/**
	 * Shows both arrows, then hides prev on page 1, or otherwise hides next on the last page. For
	 * example, with 7 items there are 3 pages and page 2 shows both arrows.
	 */
	private void updateArrows() {
		prevButton.setVisible(true);
		nextButton.setVisible(true);
		if (page == 1) {
			prevButton.setVisible(false);
		} else if (page == getPageCount()) {
			nextButton.setVisible(false);
		}
	}

	private void onCoinPackClicked(PriceTag priceTag, int code, int value) {
		// Only code 1 from the price tag opens the dialog; any other value is ignored.
		if (code != 1) return;
		SoundManager.getInstance().play("click");
		// A zero amount gives a dialog with only the store purchase button.
		showPurchaseDialog(priceTag, "", 0);
	}

	private void onBigBagClicked(PriceTag priceTag, int amount, int code, int value) {
		if (code != 1) return;
		SoundManager.getInstance().play("click");
		// Language index 1 selects the first text; any other index selects the second.
		String message = GameSettings.languageTable.getLanguageIndex() == 1 ? 
				"Bisa muat 16 item/senjata" :
				"Store 16 items/weapons";
		showPurchaseDialog(priceTag, message, amount);
	}

	private int getPageCount() {
		// Rounds up: 7 shelf items give ceil(7 / 3.0) = 3 pages, and 6 give 2.
		return (int) Math.ceil(shelfItems.size / 3.0f);
	}

	/**
	 * Dims the screen and disables main-stage touch. It then builds a centered 450x400 dialog with
	 * the large icon, an optional detail line above it and the formatted price below it. The buy
	 * button starts a store purchase; with a positive amount, a second button on the left offers
	 * the item for coins.
	 */
	private void showPurchaseDialog(final PriceTag priceTag, String message, int amount) {
		setMainTouchEnabled(false);
		addToOverlayStage((dimmer = new ColorPanel(getScreenWidth(), getScreenHeight(), 0.6f)));
		popup = new Dialog(priceTag.subtitleKey, 450, 400, false);
		popup.addCloseButton();
		Button buyButton = ButtonFactory.createSecondaryButton(GameSettings.languageTable.getText(40));
		popup.addActor(buyButton);
		buyButton.setX(popup.getWidth() / 2 - buyButton.getWidth() / 2);
		buyButton.setY(30);
		addToOverlayStage(popup);
		popup.setX(getScreenWidth() / 2 - popup.getWidth() / 2);
		popup.setY(getScreenHeight() / 2 - popup.getHeight() / 2);
		// Looks up the tag's icon region name with a _big suffix in the GUI atlas.
		Image icon = ImageFactory.atlasImage(Atlases.guiAtlas, priceTag.iconRegion + "_big");
		popup.addActor(icon);
		icon.setX(popup.getWidth() / 2, Align.center);
		icon.setY(popup.getHeight() / 2 + 30, Align.center);
		// Only a null message skips the label; the detail line sits on the icon's top edge,
		// centered on it.
		if (message != null) {
			Label detailsLabel = UiUtils.createLabel(message, Fonts.buttonFont, Fonts.lightColor);
			detailsLabel.setAlignment(Align.center);
			popup.addActor(detailsLabel);
			detailsLabel.setY(icon.getTop());
			detailsLabel.setX(icon.getX() + icon.getWidth() / 2, Align.center);	
		}
		String priceStr = app.game4.UiUtils.formatCurrency(priceTag.titleKey);
		// For language index 1, a second line is appended below the price.
		if (GameSettings.languageTable.getLanguageIndex() == 1) priceStr += "\n(Uang beneran)";
		Label priceLabel = UiUtils.createLabel(priceStr, Fonts.buttonFont, Fonts.lightColor);
		priceLabel.setAlignment(Align.center);
		popup.addActor(priceLabel);
		// Placed 30 pixels below the icon's bottom edge.
		priceLabel.setY(icon.getY() - 30 - priceLabel.getHeight());
		priceLabel.setX(icon.getX() + icon.getWidth() / 2, Align.center);
		popup.setListener(new Listener() {
			
			@Override
			public void onValueChanged(int value1, int value2) {
				// Only the close result is handled here; the buy button below closes the dialog
				// itself.
				if (value1 == Dialog.RESULT_CLOSE) {
					closePopup();
				}
				
			} 
			
		});
		buyButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Closes the dialog before the store purchase starts. purchaseManager is non-null
				// here, because offers exist only when it was non-null.
				closePopup();
				purchaseManager.purchase(priceTag.tag);
			} 
			
		});
		// With a positive amount, the store button moves to the right edge, 30 pixels in, and the
		// price label follows it. A coin-purchase button, with a coin counter above it, fills the
		// left side.
		if (amount > 0) {
			buyButton.setX(popup.getWidth() - buyButton.getWidth() - 30);
			priceLabel.setX(buyButton.getX() + buyButton.getWidth() / 2, Align.center);
			Button coinPurchase = ButtonFactory.createPrimaryButton(GameSettings.languageTable.getText(40));
			popup.addActor(coinPurchase);
			coinPurchase.setX(30);
			coinPurchase.setY(30);
			CoinCounter coinCounter = new CoinCounter(amount, Align.center);
			popup.addActor(coinCounter);
			coinCounter.setY(coinPurchase.getTop() + 20);
			coinCounter.setX(coinPurchase.getX() + buyButton.getWidth() / 2, Align.center);
			// When getTttppbValue is below the amount, the coin button stays disabled and gets no
			// listener. Otherwise a click saves the inventory, changes the value and sends
			// CLOSE_CODE.
			if (GamePrefs.getInstance().getTttppbValue() < amount) {
				coinPurchase.setDisabled(true);
			} else {
				coinPurchase.addListener(new ClickListener() {
					
					@Override
					public void clicked(InputEvent event, float x, float y) {
						Inventory.getInstance().saveAll();
						GamePrefs.getInstance().addTttppValue(-5000);
						sendResult(CLOSE_CODE);
					} 
					
				});
			}
		}
	}

	/**
	 * Shows page i by removing the previous page's actors and adding up to perPage shelf items,
	 * starting at index (i - 1) * perPage. For example, page 2 with 7 items shows indexes 3, 4 and
	 * 5; page 3 shows only index 6.
	 */
	private void showPage(int i) {
		page = i;
		for (Actor actor : shownActors) actor.remove();
		shownActors.clear();
		// Items are spread across 376 pixels centered on the desk.
		float leftBound = desk.getX(Align.center) - 188;
		float rightBound = desk.getX(Align.center) + 188;
		int n = (i - 1) * perPage;
		int count = 0;
		for (int k = 0; k < shelfItems.size; k++) {
			if (k < n) continue;
			Actor shelfItem = (Actor) shelfItems.get(k);
			shelfItem.setY(180);
			addToMainStage(shelfItem);
			shownActors.add(shelfItem);
			count++;
			if (count == perPage) break;
		}
		// Distribution is skipped when the slice is empty.
		if (shownActors.size > 0) {
			app.game4.UiUtils.distributeActors(shownActors, leftBound, rightBound);	
		}
		// Runs after page is set, so the arrows match the new page.
		updateArrows();
	}
	
	@Override
	protected void afterRender(float deltaSecs) {
		super.afterRender(deltaSecs);
		effects.update(deltaSecs);
	}
	
	@Override
	protected void initScreen() {
		// Base setup runs first. The desk must exist before showPage, which centers items on it.
		super.initScreen();
		addToMainStage(desk = ImageFactory.image("images/shop1_desk.png"));
		desk.setX(getScreenWidth() / 2 - desk.getWidth() / 2);
		desk.setY(28);
		addToMainStage(nextButton = ButtonFactory.createImageButton("arrow_btn"));
		nextButton.setX(desk.getX(Align.center) + 220);
		nextButton.setY(160);
		nextButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("click");
				showPage(page + 1);
			} 
			
		});
		prevButton = ButtonFactory.createImageButton("arrow_btn");
		// Mirrors the shared arrow image so this button points the other way.
		prevButton.getImage().setScaleX(-1);
		addToMainStage(prevButton);
		// Arrows sit 220 pixels either side of the desk center, just outside the 188-pixel item
		// span.
		prevButton.setX(desk.getX(Align.center) - 220);
		prevButton.setY(nextButton.getY());
		prevButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("click");
				showPage(page - 1);
			} 
			
		});
		Actor sellButton = ButtonFactory.createSecondaryButton(GameSettings.languageTable.getText(53));
		addToMainStage(sellButton);
		sellButton.setX(getScreenWidth() / 2, Align.center);
		sellButton.setY(desk.getY());
		sellButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("click");
				openSellDialog();
			} 
			
		});
		// Shows the first page last, after the desk and both arrow buttons exist, since showPage
		// and updateArrows use them.
		showPage(1);
	}
}
