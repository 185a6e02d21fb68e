/*
 * Settings overlay that lets the player resize the on-screen control buttons. A horizontal slider
 * maps knob position to a scale from 1 to 1.5. act recomputes that scale every frame and applies
 * it to the mock direction and jump buttons as a live preview. The close button rounds the scale,
 * saves it through GamePrefs.setUiScale and notifies index 1. The knob starts at the position
 * derived from the saved scale.
 */
package app.game4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.events.NotifyingGroup;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import com.ralronix.poconghunter3.GamePrefs;

import game.level.ColorPanel;

public class SettingsScreen extends NotifyingGroup {


    /**
     * Width of the scale range above 1: the slider's left end gives 1.0 and its right end gives 1
     * + volumeRange = 1.5.
     */
    private float volumeRange = 0.5f;
    private Image directionButton;
    private Image jumpButton;
    private Image jumpButtonLeft;

    private Actor sliderTouchArea;
    private Image sliderKnob;
    private float sliderMin, sliderMax;

    /**
     * Holds the current control scale, not a sound level. act writes it and the close button reads
     * it.
     */
    private float volume;

    public SettingsScreen(float width, float height) {
        setSize(width, height);
        Image background = ImageFactory.image("bgs/intro.jpg");
        fitToArea(background, getWidth(), getHeight(), true, false);
        addActor(background);
        addActor(new ColorPanel(width, height, .6f));


        directionButton = ImageFactory.image("images/mock_dir_btn.png");
        addActor(directionButton);
        directionButton.setX(60f);
        directionButton.setY(40f);

        jumpButton = ImageFactory.image("images/mock_jmp_btn.png");
        addActor(jumpButton);
        // Right-aligned 60 units in from the edge for now; act repositions it every frame to
        // follow its scaled width.
        jumpButton.setX(getWidth() - 60f, Align.right);
        jumpButton.setY(40);

        jumpButtonLeft = ImageFactory.image("images/mock_jmp_btn.png");
        addActor(jumpButtonLeft);
        jumpButtonLeft.setX(jumpButton.getX() - 40f, Align.right);
        jumpButtonLeft.setY(jumpButton.getY());

        final ImageButton closeButton = ButtonFactory.createImageButton("close_btn");
        addActor(closeButton);
        closeButton.setX(getWidth() - 20f, Align.right);
        closeButton.setY(getHeight() - 20f, Align.top);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Disabling the button stops a second click from saving and notifying twice.
                closeButton.setTouchable(Touchable.disabled);
                // Rounds to one decimal, for example 1.27 becomes 1.3.
                volume = (float) Math.round(volume * 10f) / 10f;
                GamePrefs.getInstance().setUiScale(volume);
                SoundManager.getInstance().play("click");
                notifyIndex(1);
            }
        });


        buildVolumeSlider();
    }

    private void buildVolumeSlider() {
        Actor sliderBack = ImageFactory.image("images/line.png");

        addActor(sliderBack);
        sliderBack.setY(getHeight() - 88f);
        sliderBack.setX(getWidth() / 2, Align.center);

        // The knob centre's allowed range is the left and right ends of the track line, in this
        // group's coordinates.
        sliderMin = sliderBack.getX();
        sliderMax = sliderBack.getRight();


        Actor minusActor = UiUtils.createLabel("-", Fonts.captionFont, Color.WHITE);
        addActor(minusActor);

        minusActor.setY(sliderBack.getY(), Align.center);
        minusActor.setX(sliderBack.getX() - 60f, Align.center);

        Actor plusActor = UiUtils.createLabel("+", Fonts.captionFont, Color.WHITE);
        addActor(plusActor);

        plusActor.setY(sliderBack.getY(), Align.center);
        plusActor.setX(sliderBack.getRight() + 60f, Align.center);

        sliderKnob = ImageFactory.image("images/slider.png");
        addActor(sliderKnob);

        sliderKnob.setY(sliderBack.getY(), Align.center);
        sliderKnob.setX(sliderMin, Align.center);

        sliderTouchArea = new Actor();
        // The touch area is 80 units wider than the track and 64 high, centred on it. Its X is
        // therefore sliderMin - 40, so touches just past either end still move the knob, clamped
        // to that end.
        sliderTouchArea.setSize(sliderMax + 80f - sliderMin, 64f);

        addActor(sliderTouchArea);

        sliderTouchArea.setY(sliderBack.getY(), Align.center);
        sliderTouchArea.setX(sliderBack.getX() + sliderBack.getWidth() / 2f, Align.center);

        sliderTouchArea.addListener(new ClickListener() {

            private void moveKnob(float x) {
                // x is local to the touch area; adding the area's X converts it to group
                // coordinates. For example, a local x of 40 puts the knob centre exactly at
                // sliderMin.
                float newKnobX = x + sliderTouchArea.getX();
                if (newKnobX < sliderMin) newKnobX = sliderMin;
                if (newKnobX > sliderMax) newKnobX = sliderMax;
                sliderKnob.setX(newKnobX, Align.center);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                moveKnob(x);
                // Passing the event to ClickListener lets it mark the press handled, so later drag
                // events reach touchDragged.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                moveKnob(x);
                super.touchDragged(event, x, y, pointer);
            }
        });

        // Inverse of the mapping in act: a saved scale of 1.25 gives scl 0.5, which puts the knob
        // centre halfway along the track.
        float scl = (GamePrefs.getInstance().getUiScale() - 1f) / volumeRange;
        float sliderRange = sliderMax - sliderMin;

        // Equals sliderMin + scl * range - knobWidth / 2, the left edge that puts the knob's
        // centre at the saved position.
        float startX = scl * sliderRange - (sliderKnob.getWidth() / 2f - sliderMin);
        sliderKnob.setX(startX);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        float knobCenter = sliderKnob.getX() + sliderKnob.getWidth() / 2f;
        // Turns the knob centre into a 0..1 fraction of the track and maps it to 1..1.5. For
        // example, a centre three quarters along gives 1.375.
        volume = (knobCenter - sliderMin) / (sliderMax - sliderMin) * volumeRange + 1f;
        jumpButton.setScale(volume);
        jumpButtonLeft.setScale(volume);
        directionButton.setScale(volume);

        // Scaling grows from the default bottom-left origin, so the jump buttons are moved left by
        // their scaled widths. This keeps the right one 60 units from the edge and the left one 40
        // units beyond it.
        jumpButton.setX(getWidth() - jumpButton.getWidth() * volume - 60f);
        jumpButtonLeft.setX(jumpButton.getX() - 40f - jumpButtonLeft.getWidth() * volume);
    }

    protected void fitToArea(Actor actor, float areaWidth, float areaHeight, boolean useX, boolean useY) {
        float useScale;
        // Fills the area: an actor relatively wider than the area is scaled to the area's height,
        // otherwise to its width, and the other side overflows. For example, a 1600x900 image in
        // an 800x600 area has ratio 1.78 > 1.33, gets scale 600/900 and becomes about 1067x600.
        float scaleArea = actor.getWidth() / actor.getHeight();
        float scaleScreen = areaWidth / areaHeight;

        if (scaleArea > scaleScreen) {
            useScale = areaHeight / actor.getHeight();
        } else {
            useScale = areaWidth / actor.getWidth();
        }

        actor.setWidth(actor.getWidth() * useScale);
        actor.setHeight(actor.getHeight() * useScale);

        // Centring uses this group's own size, not areaWidth and areaHeight.
        if (useX) actor.setX((getWidth() - actor.getWidth()) / 2);
        if (useY) actor.setY((getHeight() - actor.getHeight()) / 2);

    }

}
