/*
 * Builds a panel from a translucent backdrop the size of the group and a nine-patch board: a
 * signpost on a pole for style 0, paper for any other style. The board holds a wrapped header and
 * an optional image. A click that lands outside the board's bounds notifies index 1 through
 * dismiss, unless dismissal is turned off.
 */
package game.hud;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.Fonts;
import app.screen.ImageFactory;
import app.screen.UiUtils;
import game.level.ColorPanel;

public class DialogPanel extends NotifyingGroup {

  private Group contentGroup = new Group();
  private boolean dismissible = true;

  public DialogPanel(int style, float width, float height, String header, String imageName) {
    setTransform(false);
    setSize(width, height);

    // Added first, so it draws behind the pole, the board and the content.
    addActor(new ColorPanel(width, height, 0.6f));

    Image panel;
    if (style == 0) {
      Actor pole = new Image(new NinePatch(Atlases.guiAtlas.findRegion("post_pole"), 8, 8, 8, 8));
      pole.setSize(77, 120);
      addActor(pole);
      pole.setX(getWidth() / 2 - pole.getWidth() / 2);
      pole.setY(-8);

      panel = new Image(new NinePatch(Atlases.guiAtlas.findRegion("post"), 30, 30, 30, 30));
    } else {
      panel = new Image(new NinePatch(Atlases.guiAtlas.findRegion("paper"), 8, 8, 8, 8));
    }

    panel.setSize(535, 385);
    addActor(panel);
    panel.setX(getWidth() / 2 - panel.getWidth() / 2);
    if (style == 0) {
      // Style 0 raises the board to y 60 so it rests on the pole, which runs from y -8 to 112;
      // other styles centre it vertically.
      panel.setY(60);
    } else {
      panel.setY(getHeight() / 2 - panel.getHeight() / 2);
    }

    addActor(contentGroup);

    Actor title = UiUtils.createWrappedLabel(header, Fonts.bodyFont, Fonts.lightColor, 420);
    contentGroup.addActor(title);
    title.setX(getWidth() / 2 - title.getWidth() / 2);
    // The header's top sits 50 units below the board's top.
    title.setY(panel.getTop() - title.getHeight() - 50);

    // An empty imageName shows no image. Otherwise the image loads from the images folder and is
    // centred horizontally, 30 units above the board's bottom.
    if (!imageName.isEmpty()) {
      Actor imageActor = ImageFactory.image("images/" + imageName);
      contentGroup.addActor(imageActor);
      imageActor.setX(getWidth() / 2, 1);
      imageActor.setY(panel.getY() + 30);
    }

    // A click outside the panel dismisses the dialog, unless it is set not dismissible
    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (!dismissible) {
          return;
        }
        // Click x and y are in this group's space, the same space as the board's position, so they
        // compare directly with its edges.
        if (x < panel.getX()) {
          dismiss();
        } else if (x > panel.getRight()) {
          dismiss();
        } else if (y < panel.getY()) {
          dismiss();
        } else if (y > panel.getTop()) {
          dismiss();
        }
      }
    });
  }

  /**
   * Does not remove the panel; it only notifies index 1.
   */
  public void dismiss() {
    notifyIndex(1);
  }

  public void setDismissible(boolean dismissible) {
    this.dismissible = dismissible;
  }

}
