/*
 * Shows a duration in whole seconds as a zero-padded mm:ss string, centred on a 65x26 strip.
 * setTime is the only update path, and the constructor calls it with 0.
 */
package game.ui;

import app.game2.GameAtlases;
import app.game2.GameFonts;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TimerLabel extends Group{
    private Label label;

    public TimerLabel(){
        setTransform(false);
        Image bg = new Image(new NinePatch(GameAtlases.mainAtlas.findRegion("key_ind_bg"), 5, 5, 5, 5));
        bg.setSize(65, 26);
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());
        label = UiUtils.createLabel("00:00", GameFonts.fontMedium, Color.BLACK);
        addActor(label);
        setTime(0);
    }

    public void setTime(int time) {
        // Splits seconds into minutes and remainder: 125 gives 2 and 5, shown as 02:05. Minutes of
        // 100 or more print with three or more digits.
        int seconds = time % 60;
        int minutes = (int)(time / 60);
        String minPart = minutes < 10? "0" + String.valueOf(minutes): String.valueOf(minutes);
        String secPart = seconds < 10? "0" + String.valueOf(seconds): String.valueOf(seconds);
        label.setText(minPart + ":" + secPart);
        // Packs before centring so the new text width is used.
        label.pack();
        label.setX(getWidth() / 2 - label.getWidth() / 2);
        label.setY(getHeight() / 2 - label.getHeight() / 2 + 2);
    }
}
