/*
 * Runs a paged cosmetics shop with a live preview of the hero. initScreen builds the stage,
 * spotlight, preview and page arrows, and then adds items based on level progress and the music
 * setting. The addItem override applies prices from shop3.txt, and a store item is added when a
 * purchase manager is installed. Owned items are marked and moved to the end, and then page 0 is
 * shown. Clicking a card dresses the preview and opens a detail panel with prices and a buy
 * button. buyItem grants the goods, subtracts the prices from GamePrefs and redraws the panel, the
 * preview and the page, and onPurchaseComplete sends finished store purchases down that same path.
 */
package app.market;

import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.CoinCounter;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.GrayscaleImage;
import app.game4.Inventory;
import app.game4.PropertyFile;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;
import com.ralronix.poconghunter3.NativeBridge;

import cosmetics.AdvHat;
import cosmetics.AssassinHat;
import cosmetics.BatHat;
import cosmetics.BatSkin;
import cosmetics.CapingHat;
import cosmetics.GembelHat;
import cosmetics.Glasses;
import cosmetics.Glasses1;
import cosmetics.Hat;
import cosmetics.KancilHat;
import cosmetics.MetalHat;
import cosmetics.MinerHat;
import cosmetics.RedHat;
import cosmetics.ScoutHat;
import cosmetics.Skin;
import cosmetics.Skin1;
import cosmetics.Skin2;
import cosmetics.Skin3;
import cosmetics.Skin4;
import cosmetics.Skin5;
import cosmetics.Skin6;
import cosmetics.Skin7;
import cosmetics.Skin8;
import cosmetics.Skin9;

import app.widgets.FrameButton;

import game.enemy.Hero;

public class ShopScreen extends BaseShopScreen {
	private PurchaseManager purchaseManager;
	/**
	 * page is the shown page index; pageCount is fixed once initScreen has added every item.
	 */
	private int page, pageCount;
	private ImageButton nextButton, prevButton;
	private Hero preview;
	private Image spotlight, spotlightGlow;
	private Group detailGroup;
	private PropertyFile priceList = new PropertyFile("shop3.txt");
	/**
	 * Cards on the stage for the current page only; showPage removes and rebuilds them.
	 */
	private Array<ShopItemCard> cards = new Array<ShopItemCard>();
	private int itemsPerPage;
	
	public ShopScreen(PurchaseManager purchaseManager) {
		this.purchaseManager = purchaseManager;
		// An empty path makes the base initScreen skip its background, and the stage image is
		// added here instead.
		backgroundPath = "";
		itemsPerPage = 4;
	}
	
	private void loadIapItems() {
		// Without a purchase manager, or when it is not installed, no store item is added.
		if(purchaseManager == null)
			return;
		if(!purchaseManager.installed())
			return;
		
		int currentLevel = GamePrefs.getInstance().getPpggrrsstValue();
		int currentSublevel = GamePrefs.getInstance().getPggllvvValue();
		// Example: level 5 sublevel 3 unlocks the costume, level 5 sublevel 2 does not, and any
		// level above 5 does.
		boolean batmanUnlocked = (currentLevel > 5 || (currentLevel == 5 && currentSublevel > 2));
		
		if(batmanUnlocked) {
			Information batman = purchaseManager.getInformation("costume_batman");
			// Products the manager reports as UNAVAILABLE are left out of the shop.
			if(batman != null && batman != Information.UNAVAILABLE) {
				Gdx.app.log("Shop3", "batman = " + batman.toString());
				// Both prices of the store item stay at 0, so the buy button is driven by the
				// store listener in showDetail and not by currency.
				IapShopItem item = new IapShopItem();
				item.item = new BatSkin();
				item.localName = batman.getLocalName();
				item.price = batman.getLocalPricing();
				item.productId = "costume_batman";
				addItem(item);
			}
		}
	}
	
	private void addFirstTierItems() {
		ShopItem item = new ShopItem();
		item.item = new Skin6();
		item.coinPrice = 500;
		item.gemPrice = 200;
		addItem(item);
		
		item = new ShopItem();
		item.item = new Skin7();
		item.coinPrice = 1000;
		item.gemPrice = 600;
		addItem(item);
	}
	
	private void addSecondTierItems() {
		ShopItem item = new ShopItem();
		item.item = new Skin8();
		item.coinPrice = 1200;
		item.gemPrice = 1000;
		addItem(item);
		
		item = new ShopItem();
		item.item = new Skin9();
		item.coinPrice = 1200;
		item.gemPrice = 1000;
		addItem(item);
	}
	
	private void buyItem(ShopItem item) {
		// Hats go to relics and skins to charms. Each skin id from 1 to 10 also grants the
		// accessory that onCardClicked shows on the preview for that id, and opens a link keyed by
		// the item.
		if(item.item instanceof Hat) {
			Hat hat = (Hat)item.item;
			Inventory.getInstance().addRelic(hat);
			if(hat instanceof CapingHat) {
				NativeBridge.getInstance().openLink("buy_caping");
			}
		}
		else if(item.item instanceof Skin) {
			Skin skin = (Skin)item.item;
			Inventory.getInstance().addCharm(skin);
			if(skin.getId() == 1) {
				Inventory.getInstance().addRelic(new ScoutHat());
				NativeBridge.getInstance().openLink("buy_skin_scout");
			}
			else if(skin.getId() == 2) {
				Inventory.getInstance().addTrinket(new Glasses1());
				NativeBridge.getInstance().openLink("buy_skin_beach");
			}
			else if(skin.getId() == 3) {
				Inventory.getInstance().addRelic(new KancilHat());
				NativeBridge.getInstance().openLink("buy_skin_kancil");
			}
			else if(skin.getId() == 4) {
				Inventory.getInstance().addRelic(new RedHat());
				NativeBridge.getInstance().openLink("buy_skin_red");
			}
			else if(skin.getId() == 5) {
				Inventory.getInstance().addRelic(new MetalHat());
				Inventory.getInstance().addTrinket(new Glasses1());
				NativeBridge.getInstance().openLink("buy_skin_metal");
			}
			else if(skin.getId() == 6) {
				Inventory.getInstance().addRelic(new BatHat());
				NativeBridge.getInstance().openLink("buy_skin_bat");
			}
			else if(skin.getId() == 7) {
				Inventory.getInstance().addRelic(new GembelHat());
				NativeBridge.getInstance().openLink("buy_skin_gembel");
			}
			else if(skin.getId() == 8) {
				Inventory.getInstance().addRelic(new MinerHat());
				NativeBridge.getInstance().openLink("buy_skin_miner");
			}
			else if(skin.getId() == 9) {
				Inventory.getInstance().addRelic(new AdvHat());
				NativeBridge.getInstance().openLink("buy_skin_adventurer");
			}
			else if(skin.getId() == 10) {
				Inventory.getInstance().addRelic(new AssassinHat());
				NativeBridge.getInstance().openLink("buy_skin_assassin");
			}
		}
		// The inventory is saved before Inventory.reset() is called, so the new entries are
		// written first.
		Inventory.getInstance().saveAll();
		Inventory.reset();
		// Prices are removed by adding their negatives; a store item costs 0 of each, so buying it
		// only grants the goods.
		GamePrefs.getInstance().addTttnccooValue(- item.coinPrice);
		GamePrefs.getInstance().addTttppValue(- item.gemPrice);
		SoundManager.getInstance().play("cash");
		
		// markOwned runs before showPage so the bought card comes back as Sold Out. moveOwnedToEnd
		// is not run again, so the item keeps its place.
		rebuildCoinDisplay();
		resetPreview();
		hideDetail();
		deselectCards();
		markOwned();
		showPage(page);
	}
	
	private void markOwned() {
		// Only sets owned to true and never clears it. Matching is by getId within the inventory
		// list that fits the item's type.
		for(ShopItem item : items) {
			if(item.item instanceof Skin) {
				if(ownsSkin((Skin)item.item)) {
					item.owned = true;
				}
			}
			else if(item.item instanceof Hat) {
				if(ownsHat((Hat)item.item)) {
					item.owned = true;
				}
			}
			else if(item.item instanceof Glasses) {
				if(ownsAccessory((Glasses)item.item)) {
					item.owned = true;
				}
			}
		}
	}
	
	private void resetPreview() {
		// Brings the preview back to hero type 0 with no hat or glasses.
		preview.setHat(null);
		preview.setGlasses(null);
		preview.setHeroType(0);
	}
	
	private void deselectCards() {
		resetPreview();
		for(ShopItemCard card : cards) {
			card.setSelected(false);
		}
	}
	
	// prices listed in shop3.txt replace the default ones
	private int[] lookupPrices(ShopItem item) {
		// The instanceof tests are separate ifs, so the last one that matches chooses the key.
		String key = "";
		if(item.item instanceof CapingHat)
			key = "caping";
		if(item.item instanceof Skin1)
			key = "scout";
		if(item.item instanceof Skin2)
			key = "beach";
		if(item.item instanceof Skin3)
			key = "bear";
		if(item.item instanceof Skin4)
			key = "hoodie";
		if(item.item instanceof Skin5)
			key = "metal";
		if(item.item instanceof Skin6)
			key = "kunti";
		if(item.item instanceof Skin7)
			key = "miner";
		
		if(priceList.has(key)) {
			String list = priceList.get(key);
			// The value format is coin&gem; for example "800&250" gives coin 800 and gem 250.
			// Fewer than two parts returns null and keeps the default prices, and a non-numeric
			// part throws NumberFormatException.
			String[] parts = list.split("&");
			if(parts.length > 1) {
				int[] values = new int[2];
				values[0] = Integer.parseInt(parts[0]);
				values[1] = Integer.parseInt(parts[1]);
				return values;
			}
		}
		return null;
	}

	private void hideDetail() {
		// Can be called when no detail exists; the null check skips the removal.
		setDetailVisible(false);
		if(detailGroup != null) {
			detailGroup.remove();
			detailGroup = null;
		}
	}

	/**
	 * Checks against Inventory's gold and gem, and an amount exactly equal to the price still
	 * counts as affordable.
	 */
	private boolean canAfford(int coin, int gem) {
		int currentCoin = Inventory.getInstance().getGold();
		int currentGem = Inventory.getInstance().getGem();
		
		if(coin > currentCoin)
			return false;
		if(gem > currentGem)
			return false;
		return true;
	}
	
	private boolean ownsAccessory(Glasses accessory) {
		for(Object entry : Inventory.getInstance().getTrinkets()) {
			// Ownership is decided by id alone, so any other instance with the same id counts as
			// owned.
			if(((Glasses)entry).getId() == accessory.getId()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean ownsHat(Hat accessory) {
		for(Object entry : Inventory.getInstance().getRelics()) {
			if(((Hat)entry).getId() == accessory.getId()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean ownsSkin(Skin accessory) {
		for(Object entry : Inventory.getInstance().getCharms()) {
			if(((Skin)entry).getId() == accessory.getId()) {
				return true;
			}
		}
		return false;
	}
	
	private void onCardClicked(ShopItemCard card) {
		SoundManager.getInstance().play("click");
		// hideDetail runs on every click, so a second click on the selected card leaves neither a
		// detail panel nor a dressed preview.
		hideDetail();

		final ShopItem item = card.item;
		if(!card.isSelected()) {
			// Other cards are deselected first, which also resets the preview before this item is
			// put on it.
			deselectCards();
			card.setSelected(true);
			if(item.item instanceof Hat) {
				preview.setHat((Hat)item.item);
			}
			else if(item.item instanceof Skin) {
				Skin skin = (Skin)item.item;
				// A skin changes the hero type, and the chained ids below add the same bundled
				// accessory that buyItem grants, so the preview matches the purchase.
				preview.setHeroType(skin.getId());
				if(skin.getId() == 1)
					preview.setHat(new ScoutHat());
				else if(skin.getId() == 2)
					preview.setGlasses(new Glasses1());
				else if(skin.getId() == 3) 
					preview.setHat(new KancilHat());
				else if(skin.getId() == 4) 
					preview.setHat(new RedHat());
				else if(skin.getId() == 5) {
					preview.setHat(new MetalHat());
					preview.setGlasses(new Glasses1());
				}
				else if(skin.getId() == 6)
					preview.setHat(new BatHat());
				else if(skin.getId() == 7)
					preview.setHat(new GembelHat());
				else if(skin.getId() == 8)
					preview.setHat(new MinerHat());
				else if(skin.getId() == 9) 
					preview.setHat(new AdvHat());
				else if(skin.getId() == 10)
					preview.setHat(new AssassinHat());
			}
			
			showDetail(item);
			
		}
		else {
			// A click on the card that is already selected toggles it off.
			resetPreview();
			card.setSelected(false);
		}
	}
	
	private void setDetailVisible(boolean show) {
		if(show) {
			spotlight.setVisible(true);
			spotlightGlow.setVisible(true);
		}
		else {
			spotlight.setVisible(false);
			spotlightGlow.setVisible(false);
		}
	}
	
	private void showDetail(final ShopItem item) {
		// The spotlight images are shown only while a detail panel is open.
		setDetailVisible(true);
		
		if(detailGroup != null)
			detailGroup.remove();
		
		// The detail group is centred across the screen, 107 pixels below the top.
		detailGroup = new Group();
		addToMainStage(detailGroup);
		detailGroup.setX(getScreenWidth() / 2f);
		detailGroup.setY(getScreenHeight() - 107);
		
		int contCount = 0;
		if(item.coinPrice > 0) {
			CoinCounter coinCnt = new CoinCounter(item.coinPrice, 0);
			detailGroup.addActor(coinCnt);
			coinCnt.setY(-40);
		
			contCount ++;
		}
		// Example: coin 500 and gem 200 put the coin counter at -40 and the gem counter at -75;
		// with a gem price alone the gem counter sits at -40.
		if(item.gemPrice > 0) {
			CoinCounter coinCnt = new CoinCounter(item.gemPrice, 1);
			detailGroup.addActor(coinCnt);
			coinCnt.setY(-40);
			
			if(contCount > 0) {
				coinCnt.setY(-75);
			}
		}

		String langId = GameSettings.languageTable.getLanguageIndex() == 1 ? "Beli" : "Buy";
		final Button buyBtn = ButtonFactory.createSecondaryButton(langId);
		detailGroup.addActor(buyBtn);
		buyBtn.setY(-140);
		// The button is disabled when the player cannot pay or when both prices are 0, which is
		// the case for store items.
		if(!canAfford(item.coinPrice, item.gemPrice) || (item.coinPrice == 0 && item.gemPrice == 0)) {
			buyBtn.setDisabled(true);
		}
		
		// The currency purchase listener is attached only when the button is enabled.
		if(!buyBtn.isDisabled()) {
			buyBtn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					buyItem(item);
				}
			});
		}
		
		String extraInfo = "";
		if(item instanceof IapShopItem) {
			final IapShopItem iap = (IapShopItem)item;
			String price = iap.price;
			// A price string that starts with IDR is shown with Rp instead; for example "IDR
			// 15.000" becomes "Rp 15.000".
			if(price.indexOf("IDR") == 0) {
				price = "Rp" + price.substring(3);
			}
			Actor priceLabel = UiUtils.createLabel(price, Fonts.bodyFont, Fonts.accentColor);
			detailGroup.addActor(priceLabel);
			priceLabel.setY(buyBtn.getTop() + 20);
			
			// override behaviour
			buyBtn.setDisabled(false);
			buyBtn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					buyBtn.setDisabled(true);
					buyBtn.clearListeners();
					SoundManager.getInstance().play("click");
					purchaseManager.purchase(iap.productId);
				}
			});
			
			if(iap.productId == "costume_batman") {
				String tryLabel;
				if(GameSettings.languageTable.getLanguageIndex() == 1) {
					extraInfo = "-Defense Up 30% \n-Kekuatan Kelelawar";
					tryLabel = "Coba!";
				}
				else {
					extraInfo = "-Defense Up 30% \n-Bat power";
					tryLabel = "Try!";
				}
				
				Actor tryBtn = ButtonFactory.createPrimaryButton(tryLabel);
				detailGroup.addActor(tryBtn);
				tryBtn.setY(buyBtn.getY());
				tryBtn.setX(buyBtn.getRight() + 20);
				tryBtn.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Result 100 is reported to the screen owner before the link opens.
						sendResult(100);
						SoundManager.getInstance().play("click");
						NativeBridge.getInstance().openLink("try_bat_costume");
					}
				});
			}
		}
		
		if(!extraInfo.isEmpty()) {
			Actor extraInfoLabel = UiUtils.createLabel(extraInfo, Fonts.buttonFont, Fonts.accentColor);
			detailGroup.addActor(extraInfoLabel);
			// The label is placed so that its top edge sits at y=60 whatever its height.
			extraInfoLabel.setY(60 - extraInfoLabel.getHeight());
		}
		
	}
	
	private void showPage(int idx) {
		// An index past the last page wraps to page 0. Example: 9 items at 4 per page give
		// pageCount 3, and page 2 shows only item 8.
		if(idx > pageCount - 1)
			idx = 0;
		page = idx;
		// clear
		for(ShopItemCard card : cards) {
			card.remove();
		}
		cards.clear();
		// create
		int first = page * itemsPerPage;
		for(int i = 0; i < itemsPerPage; i ++) {
			// Stops early on the last page when the items run out.
			if(first == items.size)
				break;
			final ShopItem item = (ShopItem)items.get(first);
			final ShopItemCard card = new ShopItemCard(item);
			addToMainStage(card);
			card.setY(40);
			cards.add(card);
			// Owned cards show Sold Out and get no listener, so clicks on them never reach
			// onCardClicked.
			if(item.owned) {
				card.showSoldOut();
			}
			else {
				card.setListener(new NotifyingGroup.Listener() {
					@Override
					public void onValueChanged(int action, int value) {
						onCardClicked(card);
					}
				});
			}
			first++;
		}
		// position
		float minX = (-cards.size * 160) / 2 + getScreenWidth() / 2f;
		float maxX = (cards.size * 160) / 2 + getScreenWidth() / 2f;
		if(cards.size > 0)
			app.game4.UiUtils.distributeActors(cards, minX, maxX);
		
		// The previous arrow is hidden on page 0 and the next arrow on the last page, so with a
		// single page neither is shown.
		prevButton.setVisible(true);
		nextButton.setVisible(true);
		if(page == 0)
			prevButton.setVisible(false);
		if(page == pageCount - 1)
			nextButton.setVisible(false);
		
		resetPreview();
		hideDetail();
	}
	
	private void moveOwnedToEnd() {
		Array movedItems = new Array();
		// Walking backwards keeps the remaining indices valid while items are removed, and the
		// reverse puts back their relative order. Example: [A, B owned, C, D owned] becomes [A, C,
		// B, D].
		for(int i = items.size - 1; i >= 0; i --) {
			if(((ShopItem)items.get(i)).owned)
				movedItems.add(items.removeIndex(i));
		}
		movedItems.reverse();
		items.addAll(movedItems);
	}
	
	@Override
	protected void addItem(ShopItem item) {
		// Every item passes through here, including those added directly in initScreen, so
		// shop3.txt prices win over the defaults written in code.
		int[] prices = lookupPrices(item);
		if(prices != null) {
			item.coinPrice = prices[0];
			item.gemPrice = prices[1];
		}
		super.addItem(item);
	}
	
	public void onPurchaseComplete(String productId) {
		Gdx.app.log("Shop3", "on iap purchased = " + productId);
		// Only the first store item with an equal productId is bought; an unknown id does nothing.
		for(ShopItem item : items) {
			if(item instanceof IapShopItem && ((IapShopItem)item).productId.equals(productId)) {
				buyItem(item);
				break;
			}
		}
	}
	
	@Override
	protected void initScreen() {
		super.initScreen();
		
		int currentLevel = GamePrefs.getInstance().getPpggrrsstValue();
		int currentSublevel = GamePrefs.getInstance().getPggllvvValue();
		
		// Main-stage draw order follows the add order. spotlight is added last, after the preview,
		// so it is drawn on top of the hero.
		Actor bg = ImageFactory.image("images/stage.png");
		addToMainStage(bg);
		Actor spotlightBg = ImageFactory.image("images/spotlight.png");
		addToMainStage(spotlightBg);
		spotlight = ImageFactory.image("images/spotlight2.png");
		spotlightGlow = ImageFactory.image("images/spotlight3.png");
		addToMainStage(spotlightGlow);
		preview = new Hero();
		addToMainStage(preview);
		preview.setScale(1.5f);
		// The preview shows no weapon, and resetPreview starts it bare before any card is chosen.
		preview.equipWeapon(null);
		resetPreview();
		
		preview.setX(getScreenWidth() / 2f - 200);
		preview.setY(getScreenHeight() - 140);
		bg.setX(preview.getX() - 4, Align.center);
		bg.setY(preview.getY() - 110);
		spotlightBg.setX(preview.getX() + 90);
		spotlightBg.setY(getScreenHeight() + 2, Align.top);
		spotlight.setX(spotlightBg.getX() - 160);
		spotlight.setY(spotlightBg.getY() + 19, Align.top);
		spotlightGlow.setX(spotlight.getX() - 1.5f);
		spotlightGlow.setY(spotlight.getY() - 17);
		addToMainStage(spotlight);
		
		nextButton = ButtonFactory.createImageButton("arrow_btn");
		addToMainStage(nextButton);
		nextButton.setX(getScreenWidth() / 2f + 400);
		nextButton.setY(100);
		nextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("click");
				showPage(page + 1);
			}
		});
		prevButton = ButtonFactory.createImageButton("arrow_btn");
		prevButton.getImage().setScaleX(-1);
		addToMainStage(prevButton);
		prevButton.setX(getScreenWidth() / 2f - 400);
		prevButton.setY(nextButton.getY());
		prevButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("click");
				showPage(page - 1);
			}
		});

		// add items
		if(currentLevel >= 5) {
			if(currentLevel > 5)
				addFirstTierItems();
			else if(currentSublevel > 0)
				addFirstTierItems();
		}
		
		// The second tier always appears when music is enabled. Otherwise it needs a level above
		// 8, or level 8 with a sublevel above 0.
		if(GameSettings.musicEnabled) {
			addSecondTierItems();
		}
		else {
			if(currentLevel >= 8) {
				if(currentLevel > 8)
					addSecondTierItems();
				else if(currentSublevel > 0)
					addSecondTierItems();
			}
		}
		
		// The default price of this hat is in coins only; shop3.txt can still change it.
		ShopItem item = new ShopItem();
		item.item = new CapingHat();
		item.coinPrice = 100;
		addItem(item);
		
		item = new ShopItem();
		item.item = new Skin1();
		item.coinPrice = 750;
		item.gemPrice = 300;
		addItem(item);
		
		item = new ShopItem();
		item.item = new Skin2();
		item.coinPrice = 600;
		item.gemPrice = 300;
		addItem(item);
		
		item = new ShopItem();
		item.item = new Skin3();
		item.coinPrice = 500;
		item.gemPrice = 200;
		addItem(item);
		
		item = new ShopItem();
		item.item = new Skin4();
		item.coinPrice = 600;
		item.gemPrice = 300;
		addItem(item);
		
		item = new ShopItem();
		item.item = new Skin5();
		item.coinPrice = 750;
		item.gemPrice = 300;
		addItem(item);
		
		loadIapItems();
		
		// Counted after every item, the store item included. Example: 10 items give ceil(2.5) = 3
		// pages.
		pageCount = (int)(Math.ceil((float)items.size / (float)itemsPerPage));
		
		setDetailVisible(false);
		// Ownership has to be marked before the reorder, because moveOwnedToEnd sorts by the owned
		// flag.
		markOwned();
		moveOwnedToEnd();
		showPage(0);
	}

	/**
	 * A 156 by 176 card showing one item's icon. A click on its frame notifies its listener with
	 * index 1.
	 */
	private static class ShopItemCard extends NotifyingGroup {
		private ShopItem item;
		private boolean selected;
		private Image background;
		private GrayscaleImage icon;
		
		public ShopItemCard(ShopItem item) {
			// Transform is off, so the card is drawn without applying its own transform.
			setTransform(false);
			this.item = item;
			background = new Image(new NinePatch(Atlases.guiAtlas.findRegion("round_rect3"), 15, 15, 15, 15));
			background.setSize(156, 176);
			setSize(background.getWidth(), background.getHeight());
			addActor(background);
			
			setSelected(false);
			
			String iconName = "";
			// Hats use their big icon name and skins use their full key to find the atlas region.
			if(item.item instanceof Hat)
				iconName = ((Hat)item.item).getBigIconName();
			else if(item.item instanceof Skin)
				iconName = ((Skin)item.item).getFullKey();
			icon = new GrayscaleImage(Atlases.guiAtlas.findRegion(iconName));
			addActor(icon);
			icon.setX(getWidth() / 2, Align.center);
			icon.setY(getHeight() / 2, Align.center);
			
			FrameButton frame = new FrameButton(getWidth(), getHeight(), false);
			addActor(frame);
			frame.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					notifyIndex(1);
				}
			});
		}
		
		public boolean isSelected() {
			return selected;
		}

		/**
		 * The selected and unselected states differ only in the tint of the background.
		 */
		public void setSelected(boolean selected) {
			this.selected = selected;
			if(selected) {
				background.setColor(new Color(0xe6da99be));
			}
			else {
				background.setColor(new Color(0xffffff38));
			}
		}
		
		/**
		 * Adds a Sold Out tag along the bottom edge and turns the icon grey.
		 */
		public void showSoldOut() {
			Image soldOutTag = new Image(new NinePatch(Atlases.guiAtlas.findRegion("round_rect1"), 8, 8, 8, 8));
			soldOutTag.setSize(106, 35);
			addActor(soldOutTag);
			soldOutTag.setX(getWidth() / 2, Align.center);
			soldOutTag.setY(4);
			Actor seldloutLabel = UiUtils.createLabel("Sold Out", Fonts.buttonFont, Fonts.lightColor);
			addActor(seldloutLabel);
			seldloutLabel.setX(soldOutTag.getX() + soldOutTag.getWidth() / 2, Align.center);
			seldloutLabel.setY(soldOutTag.getY() + 6);
			icon.setGrayscale(true);
		}
		
	}
	
	/**
	 * Store entry: price holds the store's localized price text, and productId is used both to
	 * start the purchase and to match its completion.
	 */
	class IapShopItem extends ShopItem {
		String price;
		String productId;
	}
}
