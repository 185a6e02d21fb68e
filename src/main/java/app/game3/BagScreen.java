/*
 * Shows a bag view over a full-size tinted backdrop: a centered dialog with a 3×3 grid of slots,
 * filled in order with the items the inventory returns. Clicking a filled slot hides that dialog
 * and opens a detail panel for the item. Closing the detail panel removes it and shows the grid
 * dialog again. Listeners get ACTION_CLOSE when the grid dialog is closed. They get ACTION_EQUIP
 * when a detail panel's equip button is pressed, after the item has been taken out of the
 * inventory.
 */
package app.game3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game2.GameAtlases;
import app.game2.GameFonts;
import app.game2.RectPanel;
import app.items.ShopItem;
import app.screen.ImageFactory;
import app.screen.UiUtils;
import game.ui.ButtonFactory;

public class BagScreen extends NotifyingGroup {
	public static final int ACTION_CLOSE = IdGenerator.nextId();
	public static final int ACTION_EQUIP = IdGenerator.nextId();

	private DialogWindow mainPanel;
	private RectPanel background;
	private Array items;
	private ShopItem selectedItem;
	/**
	 * Set once by the constructor; decides whether each detail panel gets an equip button, which
	 * is labelled with the item's description.
	 */
	private boolean showEquipButton;

	public BagScreen(float width, float height, boolean showEquip) {
		showEquipButton = showEquip;
		setSize(width, height);

		// Added first so it draws beneath the dialog and the grid.
		background = new RectPanel(width, height, new Color(0x00000088));
		addActor(background);

		mainPanel = new DialogWindow("", 400, 350);
		addActor(mainPanel);
		// Centers the dialog; for an 800×600 area and a 400×350 dialog this gives x 200 and y 125.
		mainPanel.setX(getWidth() / 2 - mainPanel.getWidth() / 2);
		mainPanel.setY(getHeight() / 2 - mainPanel.getHeight() / 2);

		mainPanel.setListener(new Listener() {
			@Override
			public void onValueChanged(int action, int value) {
				if (action == DialogWindow.CLOSE_ACTION) {
					SoundManager.getInstance().playSound("tombol");
					notifyIndex(ACTION_CLOSE);
				}
			}
		});

		Table grid = new Table();
		// Builds nine empty slots, three per row; each slot group takes the size of its background
		// image so icons can later be centered in it.
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 3; x++) {
				Group cell = new Group();
				Actor bg = ImageFactory.atlasImage(GameAtlases.uiAtlas, "bag_item_bg");
				cell.addActor(bg);
				cell.setSize(bg.getWidth(), bg.getHeight());
				grid.add(cell).pad(14.0f);
			}
			grid.row();
		}
		grid.pack();
		addActor(grid);

		// The grid is a sibling of the dialog, not its child, so it is placed in this group's
		// coordinates: 20 px in from the dialog's left edge and centered on it vertically.
		grid.setX(mainPanel.getX() + 20);
		grid.setY(mainPanel.getY() + mainPanel.getHeight() / 2 - grid.getHeight() / 2);

		items = Inventory.getInstance().getItems();

		Array<Cell> cells = grid.getCells();
		int idx = 0;
		for (Object entry : items) {
			ShopItem item = (ShopItem) entry;
			Cell cell = cells.get(idx);
			Actor itemImage = ImageFactory.atlasImage(GameAtlases.uiAtlas, item.getIconName());
			final Group cellGroup = (Group) cell.getActor();
			cellGroup.addActor(itemImage);
			// The slot index is stored in the actor's name and parsed back on click, so the click
			// selects the item at that position in items.
			cellGroup.setName(String.valueOf(idx));
			itemImage.setX(cellGroup.getWidth() / 2 - itemImage.getWidth() / 2);
			itemImage.setY(cellGroup.getHeight() / 2 - itemImage.getHeight() / 2);
			cellGroup.addListener(new ClickListener() {
				public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
					SoundManager.getInstance().playSound("tombol");
					selectItem(Integer.parseInt(cellGroup.getName()));
				}
			});
			idx++;
		}
	}

	private void selectItem(int where) {
		selectedItem = (ShopItem)items.get(where);

		mainPanel.setVisible(false);
		final DialogWindow panel = new DialogWindow("", 400.0f, 350.0f);
		addActor(panel);
		panel.setX(getWidth() / 2 - panel.getWidth() / 2);
		panel.setY(getHeight() / 2 - panel.getHeight() / 2);

		Actor nameLabel = UiUtils.createLabel(selectedItem.getName(), GameFonts.fontTitle, GameFonts.textColor);
		panel.addActor(nameLabel);
		nameLabel.setX(panel.getWidth() / 2 - nameLabel.getWidth() / 2);
		nameLabel.setY(panel.getHeight() - 60.0f);

		Actor itemImage = ImageFactory.atlasImage(GameAtlases.uiAtlas, selectedItem.getIconName() + "_big");
		panel.addActor(itemImage);
		itemImage.setX(panel.getWidth() / 2 - itemImage.getWidth() / 2);
		itemImage.setY(panel.getHeight() / 2 - itemImage.getHeight() / 2);

		if (showEquipButton) {
			Actor button = ButtonFactory.createButton(selectedItem.getDescription());
			panel.addActor(button);
			button.setX(panel.getWidth() / 2 - button.getWidth() / 2);
			button.setY(40.0f);

			button.addListener(new ClickListener() {
				public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
					Inventory.getInstance().removeItem(selectedItem);
					notifyIndex(ACTION_EQUIP);
				}
			});
		}


		panel.setListener(new Listener() {
			@Override
			public void onValueChanged(int action, int value) {
				if (action == DialogWindow.CLOSE_ACTION) {
					SoundManager.getInstance().playSound("tombol");
					// Removing the detail panel and re-showing the grid dialog returns to the
					// state before selectItem() ran; selectedItem keeps the last item opened.
					panel.remove();
					mainPanel.setVisible(true);
				}
			}
		});
	}

	public ShopItem getSelectedItem() {
		return selectedItem;
	}
}
