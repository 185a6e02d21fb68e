/*
 * Row of fixed size 100 by 32 that shows an item's icon and, 10 units to its right, a durability
 * bar, both centred vertically. The bar changes only when refresh copies the item's current
 * durability into it.
 */
package game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.game4.Atlases;
import app.screen.ImageFactory;
import game.effect.ChatEffect;

public class ItemRowWidget extends Group {

  private final ChatEffect item;
  private final DurabilityBar badge;

  public ItemRowWidget(ChatEffect item) {
    setTransform(false);
    this.item = item;
    setSize(100, 32);

    Actor image = ImageFactory.atlasImage(Atlases.guiAtlas, item.getIconName());
    addActor(image);
    image.setX(5);
    image.setY(getHeight() / 2 - image.getHeight() / 2);

    badge = new DurabilityBar(35);
    addActor(badge);
    badge.setX(image.getRight() + 10);
    badge.setY(getHeight() / 2 - badge.getHeight() / 2);
  }

  public void refresh() {
    badge.setFraction(item.getDurability());
  }

}
