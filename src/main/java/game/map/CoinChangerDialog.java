/*
 * Shows a dialog with three exchange buttons worth 100, 50 and 10. Clicking one adds three times
 * that amount to one stored preference value and subtracts the amount from another. It then plays
 * a sound and notifies listeners with CASH_CHANGE. The button-to-amount map is shared by the click
 * handlers and by the affordability check, which disables any button whose amount exceeds the
 * value read through getTttppbValue.
 */
package game.map;

import app.events.IdGenerator;

import app.game4.ButtonFactory;
import app.game4.SoundManager;

import app.screen.ImageFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import com.ralronix.poconghunter3.GamePrefs;

import game.hud.Dialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CoinChangerDialog extends Dialog {

    public static final int CASH_CHANGE = IdGenerator.nextId();

    /**
     * Raw map from button to Integer amount. LinkedHashMap keeps insertion order, so the buttons
     * stack 100, 50, 10 from the bottom up.
     */
    private Map coinButtons = new LinkedHashMap();

    public CoinChangerDialog() {
        super("Coin Changer",520,350,false);

        addCloseButton();

        Actor actor = ImageFactory.image("images/coin_change.png");
        addActor(actor);
        actor.setX(getWidth() / 2, Align.center);
        actor.setY(getHeight() - 80, Align.top);

        coinButtons.put(ButtonFactory.createRoundButton("100"), 100);
        coinButtons.put(ButtonFactory.createRoundButton("50"),  50);
        coinButtons.put(ButtonFactory.createRoundButton("10"),  10);

        // Running y position. It starts at 40 and rises by each button's height plus a 10-pixel
        // gap, so after a 50-pixel button the next one sits at 100.
        float f = 40;

        for (Map.Entry entry : (Set<Map.Entry>) coinButtons.entrySet()) {
            Button button = (Button) entry.getKey();

            addActor(button);
            button.setX(getWidth() / 2, Align.center);
            button.setY(f);
            f += button.getHeight() + 10;

            // The listener captures this loop's entry, so each button reads its own amount when
            // clicked.
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    int coinCount = ((Integer) entry.getValue()).intValue();
                    exchangeCoins(coinCount);
                }
            });
        }

        refreshAffordability();
    }

    private void refreshAffordability() {
        GamePrefs prefs = GamePrefs.getInstance();
        int coins = prefs.getTttppbValue();

        for (Map.Entry entry : (Set<Map.Entry>) coinButtons.entrySet()) {
            // Buttons are only disabled here and never re-enabled, so a button stays off for the
            // life of the dialog once it has been judged unaffordable.
            if (((Integer) entry.getValue()).intValue() > coins) {
                ((Button) entry.getKey()).setDisabled(true);
                ((Button) entry.getKey()).setTouchable(Touchable.disabled);
            }
        }
    }

    private void exchangeCoins(int coins) {
        GamePrefs prefs = GamePrefs.getInstance();
        // Credits three times the amount: exchanging 50 adds 150 through addTttnccooValue and
        // passes -50 to addTttppValue.
        prefs.addTttnccooValue(coins * 3);
        prefs.addTttppValue(-coins);

        SoundManager.getInstance().play("cash");

        // Affordability is rechecked before listeners are notified, so buttons that are now too
        // expensive are already disabled.
        refreshAffordability();
        notifyIndex(CASH_CHANGE);
    }

}
