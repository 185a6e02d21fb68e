/*
 * Overlays a translucent panel and a centred reward dialog that shows a coin sack, a coin counter
 * for the given amount and a video button. It reports to its own listeners through notifyIndex: 1
 * when the inner dialog reports RESULT_CLOSE, and 2 when the video button is clicked.
 */
package game.map;

import app.events.NotifyingGroup;

import app.game4.ButtonFactory;
import app.game4.CoinCounter;
import app.game4.GameSettings;

import app.screen.ImageFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import game.hud.Dialog;

import game.level.ColorPanel;

public class RewardDialog extends NotifyingGroup {

    public RewardDialog(float width, float height, int coinCount) {
        setSize(width, height);

        addActor(new ColorPanel(width, height, 0.6f));

        Dialog dialog = new Dialog("Reward", 400, 350, false);
        addActor(dialog);
        dialog.addCloseButton();
        dialog.setX(getWidth() / 2, Align.center);
        dialog.setY(getHeight() / 2, Align.center);

        // Only the close result is forwarded; any other value from the inner dialog is ignored.
        dialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int type, int data) {
                if (type == Dialog.RESULT_CLOSE) {
                    notifyIndex(1);
                }
            }
        });

        Actor sack = ImageFactory.image("images/coin_sack.png");
        dialog.addActor(sack);
        sack.setX(dialog.getWidth() / 2, Align.center);
        sack.setY(dialog.getHeight() / 2 - 10);

        Actor counter = new CoinCounter(coinCount, 0);
        dialog.addActor(counter);
        counter.setX(dialog.getWidth() / 2, Align.center);
        // The counter is placed 30 pixels below the sack's bottom edge, which depends on the sack
        // having been positioned first.
        counter.setY(sack.getY() - 30);

        Actor videoButton = ButtonFactory.createVideoButton(GameSettings.languageTable.getText(13));
        dialog.addActor(videoButton);
        videoButton.setY(30);
        videoButton.setX(dialog.getWidth() / 2, Align.center);

        // Clicking only notifies with index 2; whatever the video action does is left to the
        // listener.
        videoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyIndex(2);
            }
        });
    }
}
