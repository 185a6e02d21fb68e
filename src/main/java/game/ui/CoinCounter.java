/*
 * Shows a coin icon and a number on a 70x26 nine-patch strip, keeping the number in an
 * EncodedCounter and mirroring it into a right-aligned label. setValue is the single path that
 * updates both the counter and the label, and intValue goes through it after adding one. digits
 * reads the stored value back.
 */
package game.ui;

import app.events.EncodedCounter;
import app.game2.GameAtlases;
import app.game2.GameFonts;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class CoinCounter extends Group {
    private EncodedCounter counter;
    private Label label;

    public CoinCounter(){
        counter = new EncodedCounter(0);
        setTransform(false);
        Image bg = new Image(new NinePatch(GameAtlases.mainAtlas.findRegion("key_ind_bg"), 5, 5, 5, 5));
        bg.setSize(70, 26);
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());
        label = UiUtils.createLabel("0", GameFonts.fontMedium, Color.BLACK);
        addActor(label);
        Image img = ImageFactory.atlasImage(GameAtlases.uiAtlas, "coin");
        addActor(img);
        img.setX(4);
        img.setY(getHeight() / 2 - img.getHeight() / 2);
        // Runs the same layout as later updates, so the label starts right-aligned.
        setValue(0);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Adds one to the counter and refreshes the label; for example, a value of 4 becomes 5.
     */
    public void intValue(){
        counter.add(1);
        setValue(counter.intValue());
    }

    public int digits(){
        return counter.intValue();
    }

    public void setValue(int value){
        counter.set(value);
        label.setText(value);
        label.pack();
        // Packs first so the width is current, then right-aligns with a 6-pixel margin, so longer
        // numbers grow leftward toward the coin at x 4.
        label.setX(getWidth() - label.getWidth() - 6);
        label.setY(getHeight() / 2 - label.getHeight() / 2);
    }
}
