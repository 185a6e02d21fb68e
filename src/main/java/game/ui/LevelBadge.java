/*
 * Creates a fixed 90x26 badge showing "lvl: " followed by the level number, on the same nine-patch
 * background used by the other HUD strips. The number cannot be changed after construction.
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

public class LevelBadge extends Group {
    public LevelBadge(int levelNumber){
        setTransform(false);
        Image bg = new Image(new NinePatch(GameAtlases.mainAtlas.findRegion("key_ind_bg"), 5, 5, 5, 5));
        bg.setSize(90, 26);
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());

        Label label = UiUtils.createLabel("lvl: " + levelNumber, GameFonts.fontMedium, Color.BLACK);
        label.setX(getWidth() / 2 - label.getWidth() / 2);
        // Centred from the label's size at creation, with a 2-pixel upward nudge.
        label.setY(getHeight() / 2 - label.getHeight() / 2 + 2);
        addActor(label);
    }
}
