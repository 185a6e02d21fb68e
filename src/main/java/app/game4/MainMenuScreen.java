/*
 * Builds the mini-game menu: a cloudy background, a back button in the top-left corner, a "Mini
 * game" caption at the top centre, and a clickable title image in the middle. The back button
 * plays the click sound and sends result 1; the title sends result 2 with ScreenData(1). The
 * screen itself acts on neither result; whatever receives them decides what happens.
 */
package app.game4;

import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.UiUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.widgets.FlagButton;

public class MainMenuScreen extends BaseScreen {

    @Override
    protected void initScreen() {
        Image bg = ImageFactory.image("bgs/bg_cloudy.png");
        fitActor(bg, true, false);

        Actor backButton = ButtonFactory.createBackButton();
        addToOverlayStage(backButton);
        backButton.setX(20);
        // Stage y grows upward, so subtracting the button height and 20 from the screen height
        // keeps it 20 units below the top edge.
        backButton.setY(getScreenHeight() - backButton.getHeight() - 20);

        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().play("click");
                sendResult(1);
            }
        });

        Label partyLabel = UiUtils.createLabel("Mini game", Fonts.bodyFont, Fonts.accentColor);
        addToOverlayStage(partyLabel);
        partyLabel.setX(getScreenWidth() / 2f, Align.center);
        // Align.top makes the given y the label's top edge, 32 units below the screen top.
        partyLabel.setY(getScreenHeight() - 32, Align.top);

        Image titleImage = ImageFactory.image("ra/images/title.png");

        FlagButton bgButton = new FlagButton(titleImage);

        addToMainStage(bgButton);

        centerVertically(bgButton);
        bgButton.setX(getScreenWidth() / 2f, Align.center);

        bgButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Unlike the back button, this sends its data without playing the click sound.
                sendResultData(2, new ScreenData(1));
            }
        });
    }

}
