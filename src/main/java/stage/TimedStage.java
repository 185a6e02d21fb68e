/*
 * Countdown level whose time limit comes from the tiled map's time property. act2 lowers a float
 * timer during play and shows its whole seconds on an overlay badge. Under ten seconds it ticks
 * and flashes red, and at zero it fails the level. Time bonus pickups add seconds to the same
 * timer.
 */
package stage;

import app.game4.Atlases;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.SoundManager;

import app.screen.ImageFactory;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import game.hud.Dialog;

import game.objects.GameObject;
import game.object.TimeBonus;

public class TimedStage extends BaseStage {

    /**
     * Whole seconds of timeLeft, truncated toward zero.
     */
    private int remainingSeconds;
    /**
     * Fractional seconds left; bonuses add to it directly.
     */
    private float timeLeft;
    /**
     * Last value sent to the badge. The badge, sound and end checks run once per whole-second
     * change rather than every frame.
     */
    private int lastShownSeconds;
    private TimerBadge timerBadge;

    public TimedStage(String prefix, Config config) {
        super(prefix, config);
    }

    @Override
    protected void act2(float delta) {
        super.act2(delta);
        // The countdown only runs while gameState is 1, so the timer holds still in any other
        // state.
        if(gameState == 1) {
            timeLeft -= delta;
            remainingSeconds = (int) timeLeft;

            // As timeLeft falls from 10.02 to 9.98, the value turns from 10 to 9: the badge shows
            // 00:09, the tick plays and the label flashes. With a map time of 0, the first change
            // is to -1 after a second of play, which fails the level.
            if(remainingSeconds != lastShownSeconds) {
                timerBadge.setSeconds(remainingSeconds);

                if(remainingSeconds <= 0) {
                    String msg = GameSettings.languageTable.getLanguageIndex() == 1 ? "Waktu Habis!" : "Time's Up!";
                    toast.showMessage(msg);
                    updateDrownMessage();
                    failLevel();
                } else if(remainingSeconds < 10) {
                    SoundManager.getInstance().play("tut");
                    timerBadge.flashRed();
                }

                lastShownSeconds = remainingSeconds;
            }
        }
    }

    @Override
    protected boolean collectPickup(GameObject pickup) {
        if(pickup instanceof TimeBonus) {
            TimeBonus bonus = (TimeBonus) pickup;
            // The bonus goes into timeLeft and shows on the badge the next time the whole-second
            // value changes.
            timeLeft += bonus.getSeconds();
        }
        return super.collectPickup(pickup);
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        MapProperties properties = tiledMap.getProperties();
        // A map without a time property yields 0.
        timeLeft = remainingSeconds = properties.get("time", 0, Integer.class);
        addToOverlayStage(timerBadge = new TimerBadge(remainingSeconds));
        timerBadge.setX(getScreenWidth()/2, Align.center);
        timerBadge.setY(getScreenHeight() - 7, Align.top);
        timerBadge.setVisible(false);
        // The badge is added hidden and appears one second later.
        scheduler.addOneShot(1, () -> showTimerBadge());

        Dialog dialog = new Dialog(GameSettings.languageTable.getText(71), 520, 350, false);
        dialog.addConfirmButton(GameSettings.languageTable.getText(13));
        Label label = UiUtils.createLabel(GameSettings.languageTable.getText(75), Fonts.bodyFont, Fonts.lightColor);
        label.setX(dialog.getWidth() / 2, Align.center);
        label.setY(dialog.getHeight() - 80, Align.top);
        dialog.addActor(label);
        Image image = ImageFactory.atlasImage(Atlases.levelAtlas, "clock");
        dialog.addActor(image);
        image.setX(dialog.getWidth()/2, Align.center);
        image.setY(dialog.getHeight()/2, Align.center);
        showDialog(dialog);
    }

    private void showTimerBadge() {
        timerBadge.setVisible(true);
    }

    private class TimerBadge extends Group {

        private Label label;

        public TimerBadge(int sec) {
            // Group transform is disabled, so any scale or rotation set on the badge is not
            // applied to its children.
            setTransform(false);

            // A nine-patch with 8-pixel borders, stretched to 136 by 41, gives the badge its size;
            // the label is centered on it.
            NinePatch patch = new NinePatch(Atlases.guiAtlas.findRegion("round_rect5"), 8, 8, 8, 8);
            Image background = new Image(patch);
            background.setSize(136, 41);
            background.setColor(new Color(0x2654D244));
            addActor(background);
            setSize(background.getWidth(), background.getHeight());

            label = UiUtils.createLabel("00:00", Fonts.bodyFont, Fonts.accentColor);
            addActor(label);
            setSeconds(sec);
        }

        private void resetColor() {
            label.getStyle().fontColor = Fonts.accentColor;
        }

        public void flashRed() {
            // The red is written into the label's style and put back to the accent color 0.3
            // seconds later by the stage scheduler.
            label.getStyle().fontColor = Color.RED;
            scheduler.addOneShot(0.3f, () -> resetColor());
        }

        // shows the time as mm:ss
        public void setSeconds(int sec) {
            // 125 seconds gives 2 minutes and 5 seconds, shown as 02:05. Minutes of 100 or more
            // print three digits.
            int min = sec / 60;
            String s1;
            if(min < 10) {
                s1 = "0" + min;
            } else {
                s1 = String.valueOf(min);
            }
            sec = sec % 60;
            String s2;
            if(sec < 10) {
                s2 = "0" + sec;
            } else {
                s2 = String.valueOf(sec);
            }
            label.setText(s1 + ":" + s2);
            // Packing resizes the label to the new text before it is re-centered, 2 units below
            // the middle.
            label.pack();

            label.setX(getWidth()/2, Align.center);
            label.setY(getHeight()/2 - 2, Align.center);
        }
    }

}
