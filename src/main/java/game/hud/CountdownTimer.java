/*
 * Shows a remaining time as a zero-padded "mm:ss" label beside an icon. At or under a threshold of
 * seconds, it also flashes a warning image and plays a tone. setTime does its work only when the
 * whole-second value changes, so calling it every frame with a float countdown redraws and beeps
 * once per second. act hides the warning again when its short timer runs out.
 */
package game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.game4.Atlases;
import app.game4.Fonts;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import app.screen.UiUtils;

public class CountdownTimer extends Group {
    private Label timeLabel;
    private final Image warnIcon;

    /**
     * Seconds left before the warning image is hidden; set to 0.2 on each warned second and
     * counted down in act.
     */
    private float warnTimer;
    /**
     * Starts at 0, so a first setTime below one second neither fills the label nor warns.
     */
    private int lastSeconds;
    private int warnThreshold = 10;

    public CountdownTimer(String icon) {
        setTransform(false);
        setSize(92, 26);

        warnIcon = ImageFactory.atlasImage(Atlases.guiAtlas, "time_warning");
        addActor(warnIcon);
        warnIcon.setX(getWidth() / 2, Align.center);
        warnIcon.setY(getHeight() / 2, Align.center);
        warnIcon.setVisible(false);

        Actor iconImg = ImageFactory.atlasImage(Atlases.guiAtlas, icon);
        addActor(iconImg);
        iconImg.setX(iconImg.getWidth() / 2 + 5);
        iconImg.setY(getHeight() / 2 - iconImg.getHeight() / 2);

        timeLabel = UiUtils.createLabel("", Fonts.largeFont, Color.WHITE);
        addActor(timeLabel);
    }

    public void act(float delta) {
        super.act(delta);

        if (warnTimer > 0) {
            warnTimer -= delta;
            if (warnTimer <= 0) warnIcon.setVisible(false);
        }
    }

    public void setTime(float timeS) {
        if (timeS < 0) timeS = 0;


        if (lastSeconds != (int) timeS) {
            lastSeconds = (int) timeS;

            // Example: 125.7 s gives m = 2 and s = 5, shown as "02:05"; minutes of 100 or more
            // print all their digits.
            int m = (int) (timeS / 60);
            int s = (int) (timeS % 60);

            String mString = m < 10 ? "0" + m : String.valueOf(m);
            String sString = s < 10 ? "0" + s : String.valueOf(s);

            timeLabel.setText(mString + ":" + sString);
            timeLabel.pack();
            // After pack gives the label its text width, this puts the label's centre 30 px left
            // of the timer's right edge.
            timeLabel.setX(getWidth() - timeLabel.getWidth() / 2 - 30);
            timeLabel.setY(getHeight() / 2 - timeLabel.getHeight() / 2 - 2);

            if (lastSeconds <= warnThreshold) {
                warnIcon.setVisible(true);
                warnTimer = 0.2f;

                SoundManager sm = SoundManager.getInstance();
                sm.play("tone1");
            }
        }
    }
}
