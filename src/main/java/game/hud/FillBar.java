/*
 * Lays a caller-supplied bar image over a caller-supplied track, inset by padding. It sets the bar
 * to a fraction of the inner width, w minus twice the padding, and starts full; bars of 2 px or
 * less are hidden.
 */
package game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FillBar extends Group {
  private float minVisible = 2;

  private Image track;
  private Image bar;
  private float fullWidth;

  public FillBar(float w, float padding, Image track, Image bar) {
    setTransform(false);

    this.track = track;
    this.bar = bar;
    fullWidth = w - 2 * padding;

    track.setWidth(w);
    setSize(track.getWidth(), track.getHeight());

    addActor(track);
    addActor(bar);

    bar.setX(padding);
    bar.setY(padding);

    setFraction(1);
  }

  public void setFraction(float fraction) {
    float width = fullWidth * fraction;

    if (width > minVisible) {
      bar.setWidth(width);
      bar.setVisible(true);
    } else {
      bar.setVisible(false);
    }

    bar.setWidth(width);
  }
}
