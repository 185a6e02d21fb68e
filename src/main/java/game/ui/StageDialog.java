/*
 * Builds a full-screen stage-complete overlay: a tinted background, a dialog window with a title,
 * a centred button that reports index 1 through notifyIndex, and a CoinCounter showing the coin
 * count passed in. When music is enabled and the count, after adjustment, is positive, the counter
 * is lifted and a continueGroup with a caption and the video button is added beneath it.
 */
package game.ui;

import app.events.NotifyingGroup;
import app.game2.GameConfig;
import app.game2.GameFonts;
import app.game2.RectPanel;
import app.game3.DialogWindow;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class StageDialog extends NotifyingGroup {
    private final RectPanel background;
    private Group continueGroup;
    private CoinCounter coins;

    public StageDialog(float width, float height, int coinCount){
        setTransform(false);
        setSize(width, height);
        background = new RectPanel(width, height, new Color(136));
        addActor(background);
        DialogWindow dg = new DialogWindow("", 400, 350);
        dg.setCloseVisible(false);
        addActor(dg);
        dg.setX(getWidth() / 2 - dg.getWidth() / 2);
        dg.setY(getHeight() / 2 - dg.getHeight() / 2);

        Label lbl = UiUtils.createLabel(GameConfig.ads.getText(10), GameFonts.fontTitle, GameFonts.textColor);
        dg.addActor(lbl);
        lbl.setX(dg.getWidth() / 2 - lbl.getWidth() / 2);
        lbl.setY(dg.getHeight() - lbl.getHeight() - 20);

        Actor b1 = ButtonFactory.createButton(GameConfig.ads.getText(11));
        dg.addActor(b1);
        b1.setX(dg.getWidth() / 2 - b1.getWidth() / 2);
        b1.setY(20);
        b1.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyIndex(1);
            }
        });

        coins = new CoinCounter();
        // This is set before the adjustment below, so the counter always shows the caller's count
        // even when coinCount is bumped.
        coins.setValue(coinCount);
        dg.addActor(coins);
        coins.setX(dg.getWidth() / 2 - coins.getWidth() / 2);
        coins.setY(dg.getHeight() / 2);
        // With sound enabled, a zero count becomes 1 here and is used only by the next condition.
        // With both flags on, the continue section therefore appears even for zero coins.
        if(GameConfig.soundEnabled && coinCount == 0) coinCount = 1;
        if(GameConfig.musicEnabled && coinCount > 0) {
            // Lifts the counter 60 pixels so the caption and video button fit below it.
            coins.moveBy(0, 60);
            continueGroup = new Group();
            dg.addActor(continueGroup);
            Label lbl2 = UiUtils.createLabel(GameConfig.ads.getText(12), GameFonts.fontLarge, GameFonts.textColor);
            continueGroup.addActor(lbl2);
            lbl2.setX(dg.getWidth() / 2 - lbl2.getWidth() / 2);
            // The caption sits 50 below the counter, and the button then hangs directly under the
            // caption by its own height.
            lbl2.setY(coins.getY() - 50);
            Button b3 = ButtonFactory.createVideoButton();
            continueGroup.addActor(b3);
            b3.setX(dg.getWidth() / 2 - b3.getWidth() / 2);
            b3.setY(lbl2.getY() - b3.getHeight());
            b3.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    throw null;
                }
            });
        };
    }
}
