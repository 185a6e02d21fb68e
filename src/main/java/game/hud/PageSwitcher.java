/*
 * Draws a rounded page indicator with the "firstPage/lastPage" text between two arrows. Wider
 * frame buttons sit over the arrows and report clicks through notifyIndex: 2 for previous, 1 for
 * next, each with a click sound. The text and the arrows' visibility are set only in this
 * constructor.
 */
package game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.Fonts;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import app.screen.UiUtils;
import app.widgets.FrameButton;

public class PageSwitcher extends NotifyingGroup {

  public PageSwitcher(int firstPage, int lastPage) {
    setSize(293, 42);

    Actor outerRect = new Image(new NinePatch(Atlases.guiAtlas.findRegion("round_rect3"), 15, 15, 15, 15));
    outerRect.setSize(getWidth(), getHeight());
    addActor(outerRect);
    outerRect.setColor(new Color(0x6AC6ACFF));

    Actor label = UiUtils.createLabel(firstPage + "/" + lastPage, Fonts.bodyFont, new Color(0x0C354CFF));
    addActor(label);
    label.setX(getWidth() / 2, Align.center);
    label.setY(getHeight() / 2, Align.center);

    Actor prevArrow = ImageFactory.atlasImage(Atlases.guiAtlas, "left");
    addActor(prevArrow);
    prevArrow.setX(14);
    prevArrow.setY(getHeight() / 2, Align.center);

    // The right arrow reuses the left image mirrored by setScaleX(-1). With the default origin at
    // 0 it draws leftward from x, so x = width - 14 mirrors the left arrow's 14 px margin.
    Actor nextArrow = ImageFactory.atlasImage(Atlases.guiAtlas, "left");
    addActor(nextArrow);
    nextArrow.setScaleX(-1);
    nextArrow.setX(getWidth() - 14);
    nextArrow.setY(prevArrow.getY());

    Actor prevAnimImg = new FrameButton(64, 40, false);
    addActor(prevAnimImg);
    // The two touch buttons overhang the box by 8 px on each side.
    prevAnimImg.setX(-8);
    prevAnimImg.setY(getHeight() / 2, Align.center);
    prevAnimImg.addListener(new ClickListener() {
      public void clicked(InputEvent event, float x, float y) {
        notifyIndex(2);
        SoundManager.getInstance().play("click");
      }
    });

    Actor nextAnimImg = new FrameButton(64, 40, false);
    addActor(nextAnimImg);
    nextAnimImg.setX(getWidth() + 8, Align.right);
    nextAnimImg.setY(prevAnimImg.getY());
    nextAnimImg.addListener(new ClickListener() {
      public void clicked(InputEvent event, float x, float y) {
        notifyIndex(1);
        SoundManager.getInstance().play("click");
      }
    });


    // Both checks run, so with a single page (1/1) the previous and next controls are hidden.
    if (firstPage == 1) {
      prevAnimImg.setVisible(false);
      prevArrow.setVisible(false);
    }
    if (firstPage == lastPage) {
      nextArrow.setVisible(false);
      nextAnimImg.setVisible(false);
    }
  }
}
