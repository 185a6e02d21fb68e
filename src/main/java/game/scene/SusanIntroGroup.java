/*
 * Plays a timed intro on a full-size background panel, driven by a TweenManager that act advances.
 * Two caption lines appear at 1 s and 6 s; each fades in over one second and queues its own
 * fade-out. At 11 s a speech balloon and a face image appear with a tone, and at 15 s
 * notifyIndex(1) tells the listener the intro has finished.
 */
package game.scene;

import app.events.NotifyingGroup;
import app.game4.Fonts;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ralronix.poconghunter3.GamePrefs;

import game.level.ColorPanel;
import game.level.SpeechBalloon;

public class SusanIntroGroup extends NotifyingGroup {
    private Label introLabel;
    private final ColorPanel background;
    /**
     * Updated only from act, so the sequence advances only while the group is acted on.
     */
    private final TweenManager timeline;

    public SusanIntroGroup(float width, float height) {
        setTransform(false);
        setSize(width, height);

        background = new ColorPanel(width, height);
        addActor(background);

        timeline = new TweenManager();
        timeline.addOneShot(1f, () -> showFirstLine());
        timeline.addOneShot(1f + 5f, () -> showSecondLine());
        timeline.addOneShot(1f + 5f + 5f, () -> showWakeLine());
        timeline.addOneShot(1f + 5f + 5f + 4f, () -> showFinalCue());
    }

    private void showFirstLine() {
        showLine("Susan ...");
    }

    private void showSecondLine() {
        showLine("... Susan ...");
    }

    private void showWakeLine() {
        buildWakeScreen();
        SoundManager.getInstance().play("tone1");
    }

    private void showFinalCue() {
        notifyIndex(1);
    }

    private void fadeOutLine() {
        introLabel.addAction(Actions.fadeOut(1f));
    }

    private void buildWakeScreen() {
        // Language 1 picks the first text; any other value picks the second.
        Label label = UiUtils.createLabel(GamePrefs.getInstance().getLang() == 1 ? "Susanto, Bangun!" :
                "Wake up Susanto!", Fonts.captionFont, Color.BLACK);
        Actor balloon = new SpeechBalloon(label);
        addActor(balloon);
        balloon.setX(getWidth() / 2f - balloon.getWidth() / 2f);
        balloon.setY(getHeight() / 2f - balloon.getHeight() / 2f);

        Actor face = ImageFactory.image("images/cs1.png");
        addActor(face);
        // The face is placed 300 units left of the right edge; its y is not set here.
        face.setX(getWidth() - 300f);
    }

    private void showLine(String message) {
        // Each call replaces introLabel, so fadeOutLine fades the most recent line.
        introLabel = UiUtils.createLabel(message, Fonts.captionFont, Color.WHITE);
        addActor(introLabel);
        introLabel.setX(getWidth() / 2f - introLabel.getWidth() / 2f);
        introLabel.setY(getHeight() / 2f - introLabel.getHeight() / 2f);

        introLabel.getColor().a = 0f;
        introLabel.addAction(Actions.fadeIn(1f));

        // Queues the fade-out on the same timeline with an offset of 2 seconds.
        timeline.addOneShot(2f, () -> fadeOutLine());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        timeline.update(delta);
    }
}
