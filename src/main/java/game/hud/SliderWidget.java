/*
 * Shows a joystick-style track with a knob moved sideways by setOffset, clamped to 120 px either
 * side of centre. The offset becomes a value of -1, 0 or 1 in the ValueWidget's value. The whole
 * group is drawn at 38% alpha.
 */
package game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import app.game4.Atlases;
import app.screen.ImageFactory;

public class SliderWidget extends ValueWidget {
  private Image btnImg;

  public SliderWidget() {
    setSize(375, 164);
    Group group = new Group();
    addActor(group);
    group.setTransform(false);

    Actor trackImg = ImageFactory.atlasImage(Atlases.guiAtlas, "js_track");
    group.addActor(trackImg);
    trackImg.setX(getWidth() / 2, Align.center);
    trackImg.setY(getHeight() / 2, Align.center);

    btnImg = ImageFactory.atlasImage(Atlases.guiAtlas, "js_btn");
    group.addActor(btnImg);
    btnImg.setY(getHeight() / 2, Align.center);

    setOffset(0);

    group.getColor().a = 0.38f;
  }

  public void setOffset(float offset) {
    // Example: 150 clamps to 120 and gives 1, while -30 moves the knob 30 px left and gives -1;
    // any non-zero offset gives a full direction.
    if (offset > 0 && offset > 120) offset = 120;
    if (offset < 0 && offset < -120) offset = -120;

    btnImg.setX(getWidth() / 2 + offset, Align.center);

    if (offset == 0) {
      value = 0;
    } else if (offset > 0) {
      value = 1;
    } else if (offset < 0) {
      value = -1;
    }
  }

  @Override
  public void reset() {
    super.reset();
    // Re-centre the knob so the display matches the zeroed value.
    setOffset(0);
  }
}
