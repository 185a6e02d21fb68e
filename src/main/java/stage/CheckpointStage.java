/*
 * Checkpoint level that opens with an intro dialog. Its extra actor stays hidden and disabled
 * until the coins are nearly all collected.
 */
package stage;

import app.collision.GameActor;

import app.game4.Fonts;
import app.game4.GameSettings;

import app.screen.UiUtils;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import game.hud.Dialog;

import game.enemy.Pickup;

public class CheckpointStage extends BaseStage {
    public CheckpointStage(String prefix, Config config) {
        super(prefix, config);
    }

    @Override
    protected void collectCoin(Pickup coin) {
        super.collectCoin(coin);
        // Counts the Pickup actors still in the list after the base collection has run. With 3
        // left the extra actor stays hidden; with 1 or 0 it is shown and enabled.
        int remaining = 0;
        for(GameActor actor : actors) {
            if(actor instanceof Pickup) {
                remaining++;
            }
        }
        if(remaining <= 1) {
            extraActor.setVisible(true);
            extraActor.setEnabled(true);
        }
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();

        // The extra actor is hidden and disabled right after loading, so it only appears through
        // collectCoin.
        extraActor.setVisible(false);
        extraActor.setEnabled(false);

        Dialog dialog = new Dialog(GameSettings.languageTable.getText(71), 500, 350, false);
        dialog.addConfirmButton(GameSettings.languageTable.getText(13));
        Label label1 = UiUtils.createLabel(GameSettings.languageTable.getText(74), Fonts.bodyFont, Fonts.lightColor);
        label1.setX(dialog.getWidth()/2, Align.center);
        label1.setY(dialog.getHeight() - 80, Align.top);
        dialog.addActor(label1);
        showDialog(dialog);
    }
}
