/*
 * Shows shop orders two to a page as cards spread across the panel, with arrow buttons at either
 * side to change page. Each card shows the order's label, its image, an order button and any coin
 * or gem price. Clicking order stores that order as pending and notifies index 1, after which
 * listeners read it through getPendingOrder.
 */
package game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import game.scene.FurnitureShopScene;

import app.events.NotifyingGroup;
import app.game4.ButtonFactory;
import app.game4.CoinCounter;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import app.screen.UiUtils;

public class PagedOrderPanel extends NotifyingGroup {

  private final Array orders = new Array();

  private Group pageGroup;
  private int page;
  private int pageCount;
  /**
   * Cards per page; it also sets the divisor for card spacing in showPage.
   */
  private int perPage = 2;
  private FurnitureShopScene.ShopItem pendingOrder;
  private ImageButton nextButton, prevButton;

  public PagedOrderPanel(float width, float height, Array orders) {
    setSize(width, height);

    this.orders.addAll(orders);
    // With perPage 2 this rounds up: 3 orders give 4 / 2 = 2 pages, 4 give 5 / 2 = 2, and none
    // give 0.
    this.pageCount = (orders.size + 1) / perPage;

    nextButton = ButtonFactory.createImageButton("arrow_btn");
    addActor(nextButton);
    // Align 16 is right, so the button's right edge sits 10 units in from the panel's right.
    nextButton.setX(getWidth() - 10, 16);
    nextButton.setY(getHeight() / 2, 1);

    nextButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        SoundManager.getInstance().play("click");
        showPage(page + 1);
      }
    });

    prevButton = ButtonFactory.createImageButton("arrow_btn");
    // A negative x scale mirrors the arrow image so it points left.
    prevButton.getImage().setScaleX(-1);
    addActor(prevButton);
    prevButton.setX(prevButton.getWidth() + 10);
    prevButton.setY(nextButton.getY());

    prevButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        SoundManager.getInstance().play("click");
        showPage(page - 1);
      }
    });

    pageGroup = new Group();
    addActor(pageGroup);

    // Page numbers start at 1.
    showPage(1);
  }

  private void updateArrows() {
    prevButton.setVisible(true);
    nextButton.setVisible(true);

    // Page 1 hides the previous arrow, and any page at or past pageCount hides the next arrow;
    // with a single page both are hidden.
    if (page == 1) {
      prevButton.setVisible(false);
    }
    if (page >= pageCount) {
      nextButton.setVisible(false);
    }
  }

  private Group createOrderCard(FurnitureShopScene.ShopItem order) {
    // Clears the stored choice each time a card is built, so turning the page drops an earlier
    // order click.
    pendingOrder = null;

    Group card = new Group();
    card.setSize(164, 320);

    Actor label = UiUtils.createLabel(order.label, Fonts.bodyFont, Fonts.lightColor);
    card.addActor(label);
    label.setX(card.getWidth() / 2, 1);
    label.setY(card.getHeight(), 2);

    Actor image = ImageFactory.image("images/" + order.iconName + ".png");
    card.addActor(image);
    image.setX(card.getWidth() / 2, 1);
    image.setY(label.getY() - 12, 2);

    // Item 10's image is mirrored about its centre.
    if (order.itemId == 10) {
      image.setOrigin(1);
      image.setScaleX(-1);
    }

    String buttonLabel = GameSettings.languageTable.getLanguageIndex() == 1 ? "Pesan" : "Order";
    Actor orderButton = ButtonFactory.createPrimaryButton(buttonLabel);
    card.addActor(orderButton);
    // The button keeps y 0 at the card's bottom, and prices stack upward from just above it.
    orderButton.setX(card.getWidth() / 2, 1);

    orderButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        pendingOrder = order;
        notifyIndex(1);
      }
    });

    float valueY = orderButton.getTop() + 10;

    // A price of 0 or less shows no counter. Coins go first and gems above them, or directly above
    // the button when there is no coin price.
    if (order.coinPrice > 0) {
      Actor coinCounter = new CoinCounter(order.coinPrice, 0);
      card.addActor(coinCounter);
      coinCounter.setX(card.getWidth() / 2, 1);
      coinCounter.setY(valueY);
      valueY = coinCounter.getTop() + 6;
    }

    if (order.gemPrice > 0) {
      Actor gemCounter = new CoinCounter(order.gemPrice, 1);
      card.addActor(gemCounter);
      gemCounter.setX(card.getWidth() / 2, 1);
      gemCounter.setY(valueY);
      valueY = gemCounter.getTop() + 0;
    }
    
    return card;
  }

  private void showPage(int page) {
    this.page = page;
    // Removes the previous page's cards before the new ones are added.
    pageGroup.clear();

    // For example, page 2 starts at index 2 and takes orders 2 and 3, stopping early at the end of
    // the list.
    int startIndex = (page - 1) * perPage;
    Array cards = new Array();
    float totalWidth = 0;

    for (int i = startIndex; i < perPage + startIndex; i++) {
      if (i >= orders.size) {
        break;
      }

      Actor card = createOrderCard((FurnitureShopScene.ShopItem) orders.get(i));
      pageGroup.addActor(card);
      card.setY(getHeight() / 2 - card.getHeight() / 2);
      totalWidth += card.getWidth();
      cards.add(card);
    }

    // Spread the cards evenly across the panel width
    float spacing = (getWidth() - totalWidth) / (perPage + 1);
    // For example, on a 600 wide panel two 164 wide cards give spacing (600 - 328) / 3 ≈ 90.7 and
    // land at x 90.7 and 345.3. A lone card on a page gets spacing 436 / 3 ≈ 145.3 and lands at x
    // 145.3.
    float nextX = spacing;

    for (int i = 0; i < cards.size; i++) {
      Actor card0 = (Actor) cards.get(i);
      card0.setX(nextX);
      nextX = card0.getRight() + spacing;
    }

    updateArrows();
  }

  /**
   * Null until an order button is clicked on the page now shown.
   */
  public FurnitureShopScene.ShopItem getPendingOrder() {
    return pendingOrder;
  }

}
