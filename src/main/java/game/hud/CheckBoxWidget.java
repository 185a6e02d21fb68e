/*
 * Shows a label beside a box image, with a tick image that is visible only while checked. Each
 * touch-down flips the state and notifies index 1 when it becomes checked or 2 when it becomes
 * unchecked.
 */
package game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.Fonts;
import app.screen.ImageFactory;
import app.screen.UiUtils;

public class CheckBoxWidget extends NotifyingGroup {

  private Image box, tick;
  private boolean checked;

  public CheckBoxWidget(String text) {
    Actor label = UiUtils.createLabel(text, Fonts.buttonFont, Fonts.lightColor);
    // Leaves 28 units to the left of the label for the box, which is why the label is moved to x
    // 28.
    setSize(label.getWidth() + 28, 20);
    addActor(label);
    label.setX(28);

    box = ImageFactory.atlasImage(Atlases.guiAtlas, "checkbox");
    addActor(box);

    tick = ImageFactory.atlasImage(Atlases.guiAtlas, "checkbox_tick");
    addActor(tick);
    tick.setX(2.7f);
    tick.setY(3.8f);

    addListener(new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        setChecked(!checked);

        if (checked) {
          notifyIndex(1);
        } else {
          notifyIndex(2);
        }

        // Returning false leaves the touch unclaimed, so this listener gets no later drag or
        // touchUp events for it.
        return false;
      }
    });

    // Starts unchecked with the tick hidden; setChecked sends no notification, so only user
    // touches notify.
    setChecked(false);
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
    if (checked) {
      tick.setVisible(true);
    } else {
      tick.setVisible(false);
    }
  }

}
