/*
 * A HUD toggle that shows a flashlight icon and a lantern icon together, each with an off image
 * and an on image, only one of which is visible at a time. Touching it flips the lit state and
 * notifies EVENT_LIGHT_ON or EVENT_LIGHT_OFF. setLit can also be called from outside, and its
 * silent flag suppresses the event.
 */
package game.hud;

import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class FlashlightButton extends NotifyingGroup {
    private Image flashlightOff = ImageFactory.atlasImage(Atlases.guiAtlas, "flashlight");
    private Image flashlightOn = ImageFactory.atlasImage(Atlases.guiAtlas, "flashlight_on");
    private Image lanternOff;
    private Image lanternOnImage;

    private boolean lit;

    public static final int EVENT_LIGHT_ON  = IdGenerator.nextId();
    public static final int EVENT_LIGHT_OFF = IdGenerator.nextId();

    public FlashlightButton() {
        // The height is taken from the off image's width, and the width is fixed at 66 so the
        // lantern can be aligned to the right edge.
        setHeight(flashlightOff.getWidth());
        setWidth(66.0f);

        addActor(flashlightOff);
        addActor(flashlightOn);

        // Center vertical
        flashlightOn.setY(flashlightOff.getHeight() / 2, Align.center);

        lanternOff = ImageFactory.atlasImage(Atlases.guiAtlas, "lantern_btn_off");
        addActor(lanternOff);
        // Right-aligns the lantern inside the 66 px width.
        lanternOff.setX(getWidth() - lanternOff.getWidth());
        lanternOff.setY(4.0f);

        lanternOnImage = ImageFactory.atlasImage(Atlases.guiAtlas, "lantern_btn_on");
        addActor(lanternOnImage);
        // The on image sits exactly over the off image, so switching visibility swaps them in
        // place.
        lanternOnImage.setPosition(lanternOff.getX(), lanternOff.getY());

        // Starts unlit without raising an event.
        setLit(false, true);

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Toggles on touch down rather than on click. Returning false means this listener
                // gets no further events for the touch, so clicked is never raised here.
                setLit(!lit, false);
                return false;
            }
        });
    }

    /**
     * Applies the visibility for the given state even when it has not changed, and a non-silent
     * call notifies listeners even if the state was already the same.
     */
    public void setLit(boolean lit, boolean silent) {
        this.lit = lit;
        if(lit) {
            flashlightOn.setVisible(true);
            flashlightOff.setVisible(false);
            lanternOnImage.setVisible(true);
            lanternOff.setVisible(false);
            if (!silent) {
                notifyIndex(EVENT_LIGHT_ON);
            }
        } else {
            flashlightOn.setVisible(false);
            flashlightOff.setVisible(true);
            lanternOnImage.setVisible(false);
            lanternOff.setVisible(true);
            if (!silent) {
                notifyIndex(EVENT_LIGHT_OFF);
            }
        }
    }
}
