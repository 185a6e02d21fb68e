/*
 * On-screen stick whose knob image follows the touch within a radius of 40 around the pad centre.
 * The offset is kept in a shared vector scaled to a length of at most 1. Each touch-down or drag
 * updates it and notifies index 1; release recentres the knob, zeroes the offset and notifies
 * index 2.
 */
package game.hud;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.screen.ImageFactory;

public class JoystickPad extends NotifyingGroup {

  private Vector2 knobOffset = new Vector2();

  private Image actionButton;

  public JoystickPad() {
    setTransform(false);

    Actor aimTrack = ImageFactory.atlasImage(Atlases.guiAtlas, "aim_track");
    addActor(aimTrack);
    setSize(aimTrack.getWidth(), aimTrack.getHeight());

    actionButton = ImageFactory.atlasImage(Atlases.guiAtlas, "act_btn");
    addActor(actionButton);

    reset();

    addListener(new ClickListener() {

      private float radius = 40;

      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Treats the first touch as a drag, so the knob jumps to the finger at once.
        touchDragged(event, x, y, pointer);
        return super.touchDown(event, x, y, pointer, button);
      }

      @Override
      public void touchDragged(InputEvent event, float x, float y, int pointer) {
        knobOffset.x = x - getWidth() / 2;
        knobOffset.y = y - getHeight() / 2;
        // Comparing squared lengths avoids a square root. For example, an offset of (60, 80) has
        // length 100 and is cut to (24, 32).
        if (knobOffset.len2() > radius * radius) {
          knobOffset.setLength(radius);
        }

        actionButton.setX(getWidth() / 2 + knobOffset.x, 1);
        actionButton.setY(getHeight() / 2 + knobOffset.y, 1);

        // Normalise the offset to the -1..1 range
        knobOffset.scl(1f / radius);

        // Notifies after scaling, so listeners see the scaled value, for example (0.6, 0.8) for
        // the touch above.
        notifyIndex(1);
        super.touchDragged(event, x, y, pointer);
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Resets before notifying 2, so listeners then read a zero offset.
        reset();
        super.touchUp(event, x, y, pointer, button);
        notifyIndex(2);
      }

    });
  }

  private void reset() {
    knobOffset.set(0, 0);
    actionButton.setX(getWidth() / 2, 1);
    actionButton.setY(getHeight() / 2, 1);
  }

  /**
   * Returns the live vector rather than a copy; its value changes with each touch.
   */
  public Vector2 getKnobOffset() {
    return knobOffset;
  }

}
