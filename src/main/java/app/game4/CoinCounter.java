/*
 * Builds a fixed-size coin badge: a background image whose size the group takes, a coin icon near
 * the left edge, and the value as a label right-aligned 10 units in from the background's right
 * edge. An icon index of 1 selects the blue icon, and any other value uses the default icon.
 */
package app.game4;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.screen.ImageFactory;
import app.screen.UiUtils;

public class CoinCounter extends Group {
   private Image background = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg");

   public CoinCounter(int coinValue, int coinIconIndex) {
      this.addActor(this.background);
      this.setSize(this.background.getWidth(), this.background.getHeight());
      String keyName;
      if (coinIconIndex == 1)
         keyName = "coin_icon_blue";
      else {
         keyName = "coin_icon";
      }

      Actor icon = ImageFactory.atlasImage(Atlases.guiAtlas, keyName);
      this.addActor(icon);
      icon.setY(this.background.getY() + 3.5F);
      icon.setX(4);
      Actor label = UiUtils.createLabel(String.valueOf(coinValue), Fonts.buttonFont, Fonts.lightColor);
      this.addActor(label);
      label.setY(icon.getY());
      label.setX(this.background.getRight() - label.getWidth() - 10);
   }

   /**
    * Tints only the background's RGB to 70% or back to full, leaving its alpha, the icon and the
    * label unchanged.
    */
   public void setDimmed(boolean dim) {
      if (dim) {
         this.background.getColor().r = 0.7F;
         this.background.getColor().g = 0.7F;
         this.background.getColor().b = 0.7F;
      } else {
         this.background.getColor().r = 1;
         this.background.getColor().g = 1;
         this.background.getColor().b = 1;
      }
   }
}
