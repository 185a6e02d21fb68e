/*
 * Pairs an image with a label in a fixed colour that starts as "0". The label sits 12 units right
 * of the image and is centred vertically. setLabelText changes only the text, so the label keeps
 * its left edge.
 */
package game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.game4.Fonts;
import app.screen.UiUtils;

public class LabelledIcon extends Group {

  protected final Label label;

  public LabelledIcon(Image image) {
    setTransform(false);
    addActor(image);
    setSize(100, image.getHeight());

    label = UiUtils.createLabel("0", Fonts.buttonFont, new Color(0xffd869ff));
    addActor(label);
    label.setX(image.getRight() + 12);
    label.setY(getHeight() / 2 - label.getHeight() / 2);
  }

  public void setLabelText(String text) {
    label.setText(text);
  }

}
