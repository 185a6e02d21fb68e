/*
 * Builds the shared frame of a shop screen: an optional background fitted to the screen, a bag
 * button that opens an inventory dialog, a back button that reports result 1, and a two-row
 * currency panel in the top right corner. Subclasses fill the items array through addItem and can
 * set backgroundPath to empty before initScreen runs, which skips the background. The currency
 * panel reads its two values from GamePrefs each time rebuildCoinDisplay runs, so code that
 * changes those values must call it again to refresh the display.
 */
package app.market;

import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.Fonts;
import app.game4.SoundManager;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import game.hud.InventoryDialog;

public abstract class BaseShopScreen extends BaseScreen {
	/**
	 * Current currency panel, kept so the next rebuild can remove it and reuse its z-index; null
	 * until the first rebuild.
	 */
	private Group coinGroup;
	protected String backgroundPath = "bgs/bg3.png";
	protected final Array<ShopItem> items = new Array<ShopItem>();
	
	/**
	 * Main-stage touch stays disabled while the dialog is open and comes back only when the dialog
	 * reports ACTION_CLOSE; every other action is ignored.
	 */
	private void openBag() {
		setMainTouchEnabled(false);
		// show
		final InventoryDialog dlg = new InventoryDialog(getScreenWidth(), getScreenHeight(), false);
		addToOverlayStage(dlg);
		dlg.setLocked(true);
		dlg.setListener(new NotifyingGroup.Listener() {
			@Override
			public void onValueChanged(int action, int value) {
				if(action == InventoryDialog.ACTION_CLOSE) {
					dlg.remove();
					setMainTouchEnabled(true);
				}
			}
		});
	}
	
	protected void addItem(ShopItem item) {
		items.add(item);
	}
	
	@Override
	protected void initScreen() {
		// An empty path skips the background image completely.
		if(!backgroundPath.isEmpty()) {
			Actor bg = ImageFactory.image(backgroundPath);
			fitActor(bg, true, false);
		}
		
		Actor bagBtn = ButtonFactory.createImageButton("bag_btn");
		addToOverlayStage(bagBtn);
		// The bag button sits 20 pixels in from the top right corner, and the back button mirrors
		// it at the top left.
		bagBtn.setX(getScreenWidth() - bagBtn.getWidth() - 20);
		bagBtn.setY(getScreenHeight() - bagBtn.getHeight() - 20);
		bagBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				openBag();
			}
		});

		// back button
		Actor backBtn = ButtonFactory.createBackButton();
		addToOverlayStage(backBtn);
		backBtn.setX(20);
		backBtn.setY(getScreenHeight() - backBtn.getHeight() - 20);
		backBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("click");
				sendResult(1);
			}
		});

		// show coin
		rebuildCoinDisplay();
	}
	
	protected void rebuildCoinDisplay() {
		// The old z-index is read before removal; the first build has no old panel and uses -1.
		int zIndex = 0;
		if(coinGroup!= null) {
			zIndex = coinGroup.getZIndex();
			coinGroup.remove();
		}
		else
			zIndex = -1;
		coinGroup = new Group();
		coinGroup.setSize(105, 72);
		addToOverlayStage(coinGroup);
		// The old index is restored only when it is above 0, so a first build, or a panel that was
		// at index 0, keeps the position addToOverlayStage gives it.
		if(zIndex> 0)
			coinGroup.setZIndex(zIndex);
		coinGroup.setX(getScreenWidth() - coinGroup.getWidth() - 20);
		// The panel is 80 pixels below the top, which places it under the bag button.
		coinGroup.setY(getScreenHeight() - coinGroup.getHeight() - 80	);
		
		Actor coinBg = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg");
		coinGroup.addActor(coinBg);
		// The top row at y=40 shows getTttnccooValue with coin_icon, and the row at y=0 below it
		// shows getTttppbValue with coin_icon_blue.
		coinBg.setY(40);
		Actor coinIcon = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon");
		coinGroup.addActor(coinIcon);
		coinIcon.setY(coinBg.getY() + 3.5f);
		coinIcon.setX(4);
		Actor coinText = UiUtils.createLabel(String.valueOf(GamePrefs.getInstance().getTttnccooValue()), Fonts.buttonFont, Fonts.lightColor);
		coinGroup.addActor(coinText);
		coinText.setY(coinIcon.getY());
		// The label is right-aligned 10 pixels inside the row background, so numbers of any width
		// end at the same edge.
		coinText.setX(coinBg.getRight() - coinText.getWidth() - 10);
		
		coinBg = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg");
		coinGroup.addActor(coinBg);
		coinBg.setY(0);
		coinIcon = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon_blue");
		coinGroup.addActor(coinIcon);
		coinIcon.setY(coinBg.getY() + 3.5f);
		coinIcon.setX(4);
		coinText = UiUtils.createLabel(String.valueOf(GamePrefs.getInstance().getTttppbValue()), Fonts.buttonFont, Fonts.lightColor);
		coinGroup.addActor(coinText);
		coinText.setY(coinIcon.getY());
		coinText.setX(coinBg.getRight() - coinText.getWidth() - 10);
	}
	
	/**
	 * Plain record for one shop entry: item holds the cosmetic object, the two prices are amounts
	 * of each currency, and owned is set by the subclass.
	 */
	protected static class ShopItem {
		public Object item;
		public int coinPrice;
		public int gemPrice;
		public String localName;
		public boolean owned;
	}
}
