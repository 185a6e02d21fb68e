/*
 * Dresses the player as a bat (hat on, glasses off, hero type 6) and empties every enemy's spawn
 * queue on load. It replaces the pause menu with a localized "done trying?" dialog. Cancel resumes
 * and confirm posts level result 0. showConfirmMenu builds the same dialog with only a confirm
 * button. Both dim the screen with a 0.6 shade, and both the shade and the dialog are removed on
 * any answer.
 */
package game.scene;

import app.collision.GameActor;
import app.events.NotifyingGroup;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.screen.UiUtils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import cosmetics.BatHat;

import game.enemy.BaseEnemy;
import game.hud.Dialog;
import game.level.ColorPanel;
import game.level.LevelScreen;

public class PausableLevel extends LevelScreen
{
    public PausableLevel(String s, Config config)
    {
        super(s, config);
    }

    @Override
    protected void loadLevel()
    {
        super.loadLevel();
        // Only the outfit is guarded against a missing player; the enemy loop runs regardless.
        if (player != null)
        {
            player.setGlasses(null);
            player.setHat(new BatHat());
            player.setHeroType(6);
        }
        for (GameActor a : actors)
        {
            if (a instanceof BaseEnemy)
            {
                BaseEnemy enemy = (BaseEnemy) a;
                enemy.clearSpawnQueue();
            }
        }
    }

    @Override
    protected void openActionMenu(boolean p)
    {
        // The base is always called with false, whatever p holds.
        super.openActionMenu(false);
        // Index 0 is the cancel label and index 1 the confirm label, in the order addTwoButtons
        // expects. Language index 1 switches all three texts to Indonesian.
        String languages[] = new String[2];
        languages[0] = "Not yet";
        languages[1] = "Yes";
        String msg = "Are you done trying?";
        if (GameSettings.languageTable.getLanguageIndex() == 1)
        {
            languages[0] = "Belum";
            languages[1] = "Sudah";
            msg = "Sudah puas mencoba?";
        }
        // The shade is added before the dialog, so the dialog draws on top of it.
        final ColorPanel shade = new ColorPanel(getScreenWidth(), getScreenHeight(), 0.6f);
        addToOverlayStage(shade);
        final Dialog dialog = new Dialog("Paused");
        dialog.setX(getScreenWidth() / 2f, Align.center);
        dialog.setY(getScreenHeight() / 2f, Align.center);
        addToOverlayStage(dialog);
        dialog.addTwoButtons(languages[0], languages[1]);
        final Actor label = UiUtils.createLabel(msg, Fonts.headingFont, Fonts.lightColor);
        dialog.addActor(label);
        label.setX(dialog.getWidth() / 2f, Align.center);
        // Places the label's top 80 units below the dialog's top edge.
        label.setY(dialog.getHeight() - label.getHeight() - 80f);
        dialog.setListener(new NotifyingGroup.Listener()
        {
            @Override
            public void onValueChanged(int value, int data)
            {
                // Both overlays are removed before acting on the result, so every answer closes
                // the dialog.
                dialog.remove();
                shade.remove();
                if (value == Dialog.RESULT_CANCEL)
                {
                    resume();
                }
                else if (value == Dialog.RESULT_CONFIRM)
                {
                    postLevelResult(0);
                }
            }
        });
    }

    @Override
    protected void showConfirmMenu()
    {
        // Same layout as openActionMenu, but with a single confirm button and no resume path.
        String msg = "Are you done trying?";
        if (GameSettings.languageTable.getLanguageIndex() == 1)
        {
            msg = "Sudah puas mencoba?";
        }
        final ColorPanel shade = new ColorPanel(getScreenWidth(), getScreenHeight(), 0.6f);
        addToOverlayStage(shade);
        final Dialog dialog = new Dialog("Paused");
        dialog.setX(getScreenWidth() / 2f, Align.center);
        dialog.setY(getScreenHeight() / 2f, Align.center);
        addToOverlayStage(dialog);

        if (GameSettings.languageTable.getLanguageIndex() == 1)
        {
            dialog.addConfirmButton("Sudah");
        }
        else
        {
            dialog.addConfirmButton("Yes");
        }
        final Actor label = UiUtils.createLabel(msg, Fonts.headingFont, Fonts.lightColor);
        dialog.addActor(label);
        label.setX(dialog.getWidth() / 2f, Align.center);
        label.setY(dialog.getHeight() - label.getHeight() - 80f);
        dialog.setListener(new NotifyingGroup.Listener()
        {
            @Override
            public void onValueChanged(int value, int data)
            {
                dialog.remove();
                shade.remove();
                // Only a confirm posts the result; any other value just closes the overlay.
                if (value == Dialog.RESULT_CONFIRM)
                {
                    postLevelResult(0);
                }
            }
        });
    }
}
