/*
 * Draws a horizontal bar inside a track and shrinks the bar to a fraction between 0 and 1. Skin 1
 * gives a 5 px bar that covers the whole track. Any other skin value gives a 14 px track with a 10
 * px bar inset 2 px on each side. setFraction scales the bar width captured at construction.
 */
package game.hud;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game4.Atlases;

public class DurabilityBar extends Group {
  private float minVisible = 2;

  private Image track;
  private Image bar;
  private final float fullWidth;

  public DurabilityBar(float w) {
    this(w, 0);
  }

  public void setFraction(float fraction) {
    if (fraction > 1) fraction = 1;
    if (fraction < 0) fraction = 0;

    // Example: w = 100 with the default skin gives fullWidth 96, so 0.5 yields 48 px; widths under
    // 2 px hide the bar.
    float width = fullWidth * fraction;

    bar.setWidth(width);
    if (width < minVisible) {
      bar.setVisible(false);
    } else {
      bar.setVisible(true);
    }
  }

  public DurabilityBar(float w, int skin) {
    setTransform(false);

    float h;
    if (skin == 1) {
      track = new Image(new NinePatch(Atlases.guiAtlas.findRegion("weapon_dur1"), 2, 2, 2, 2));
      bar = new Image(new NinePatch(Atlases.guiAtlas.findRegion("weapon_dur2"), 2, 2, 2, 2));
      bar.setPosition(track.getX(), track.getY());

      h = 5;
      bar.setSize(w, h);
    } else {
      track = new Image(new NinePatch(Atlases.guiAtlas.findRegion("pb_track"), 4, 4, 4, 4));
      track.setX(0);
      track.setY(0);
      bar = new Image(new NinePatch(Atlases.guiAtlas.findRegion("pb_bar"), 1, 1, 1, 1));
      bar.setPosition(track.getX() + 2, track.getY() + 2);
      bar.setSize(w - 4, 10);
      h = 14;
    }

    track.setSize(w, h);

    addActor(track);
    setSize(track.getWidth(), track.getHeight());

    addActor(bar);

    fullWidth = bar.getWidth();
  }
}
