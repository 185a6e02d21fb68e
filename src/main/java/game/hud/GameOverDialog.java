/*
 * A full-screen game-over panel that offers restart, menu and, in some layouts, a way to continue
 * from a checkpoint. The constructor picks a layout from the score and the checkpoint pickup. With
 * a score and a pickup it shows a checkpoint continue button beside the death info, and with a
 * score alone it shows time stats. With no score it shows either a video continue or a coin offer.
 * Clicks only emit result events; the owner calls dismiss once a continue is granted. In either
 * continue mode dismiss finishes that path and emits RESULT_RESTART, which act's timer delays in
 * mode 1.
 */
package game.hud;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.CoinCounter;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;
import game.level.ColorPanel;
import game.level.LevelScreen;
import game.item.Pickup;

public class GameOverDialog extends NotifyingGroup {
    /**
     * Play time in seconds, shown by showTimeStats.
     */
    private float duration;
    private String playerName;
    private final Dialog panel;

    private final TweenManager timer = new TweenManager();

    /**
     * RESULT_RESTART and RESULT_MENU mirror the panel's confirm and cancel results, and
     * RESULT_CHECKPOINT is sent by either continue button. RESULT_AD_CONTINUE and
     * EVENT_PAID_CONTINUE are sent by dismiss, and EVENT_PAY_CONTINUE by the coin offer's OK
     * button.
     */
    public static final int RESULT_RESTART    = IdGenerator.nextId();
    public static final int RESULT_MENU       = IdGenerator.nextId();
    public static final int RESULT_CHECKPOINT = IdGenerator.nextId();
    public static final int RESULT_AD_CONTINUE  = IdGenerator.nextId();
    public static final int EVENT_PAID_CONTINUE = IdGenerator.nextId();
    public static final int EVENT_PAY_CONTINUE  = IdGenerator.nextId();

    private ColorPanel shade;
    private Button continueButton;
    /**
     * 0 when no continue button exists, 1 for the checkpoint-pickup layout and 2 for the video
     * layout; dismiss acts on this value.
     */
    private int continueMode;
    /**
     * Taken from the pickup and sent with EVENT_PAID_CONTINUE.
     */
    private int checkpointIndex;
    /**
     * Set only in the mode-1 layout, where dismiss animates it.
     */
    private Image heroIcon;

    public GameOverDialog(int points, float screenW, float screenH,
                          Pickup checkpointPickup, float duration, String playerName) {
        setSize(screenW, screenH);

        // Added first so that it is drawn behind the panel.
        shade = new ColorPanel(screenW, screenH, 0.6f);
        addActor(shade);

        this.duration = duration;
        this.playerName = playerName;

        panel = new Dialog("Game Over");
        addActor(panel);

        panel.setX(getWidth()/2 - panel.getWidth()/2);
        panel.setY(getHeight()/2 - panel.getHeight()/2);

        // Maps the panel's confirm and cancel results to this group's restart and menu results.
        panel.setListener(new Listener() {
            @Override
            public void onValueChanged(int event, int value) {
                if (event == Dialog.RESULT_CONFIRM) {
                    notifyIndex(RESULT_RESTART);
                } else if (event == Dialog.RESULT_CANCEL) {
                    notifyIndex(RESULT_MENU);
                }
            }
        });

        // The mode-1 layout needs both a score and a pickup; the pickup supplies the icon name and
        // the checkpoint index.
        if(points > 0 && checkpointPickup != null) {
            Actor separator = new Image(new NinePatch(Atlases.guiAtlas.findRegion("ivt_v"), 1,1,6,6));
            separator.setSize(2, 200);
            panel.addActor(separator);
            separator.setX(panel.getWidth()/2);
            // A 2x200 vertical divider at the panel's horizontal center, raised 20 px above its
            // vertical middle.
            separator.setY(panel.getHeight()/2 - separator.getHeight()/2 + 20);

            heroIcon = ImageFactory.atlasImage(Atlases.guiAtlas, checkpointPickup.getIconName());
            panel.addActor(heroIcon);
            heroIcon.setX(panel.getWidth()-120 - heroIcon.getWidth()/2);
            heroIcon.setY(panel.getHeight()/2);

            panel.addActor(continueButton = ButtonFactory.createVideoButton(
                    GameSettings.languageTable.getText(12)));

            continueButton.setY(heroIcon.getY(Align.bottom) - 72);
            continueButton.setX(heroIcon.getX(Align.center) - continueButton.getWidth()/2);

            continueButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The button disables itself and drops this listener, so clicks send
                    // RESULT_CHECKPOINT at most once.
                    continueButton.setTouchable(Touchable.disabled);
                    continueButton.removeListener(this);
                    notifyIndex(RESULT_CHECKPOINT);
                }
            });
            continueMode = 1;
            checkpointIndex = checkpointPickup.getCheckpointIndex();
        }

        // With a score the panel gets two buttons labelled with text entries 10 and 11. The death
        // info is shown when a pickup exists and the time stats otherwise.
        if(points > 0) {
            panel.addTwoButtons(GameSettings.languageTable.getText(10), GameSettings.languageTable.getText(11));

            if(checkpointPickup == null) {
                showTimeStats();
            } else {
                showDeathInfo();
            }

        } else {
            // With no score only one button is offered, and the continue option depends on
            // GameSettings.rewardedAdReady.
            panel.addCancelButton(GameSettings.languageTable.getText(10));

            if(GameSettings.rewardedAdReady) {
                // Language index 1 selects the first text of the pair.
                String lifeText = GameSettings.languageTable.getLanguageIndex() == 1 ?
                        "Tonton video untuk melanjutkan dari checkpoint" :
                        "Watch a video to continue from the checkpoint";
                Actor waitingText = UiUtils.createWrappedLabel(lifeText, Fonts.buttonFont, Fonts.lightColor, 238);
                panel.addActor(waitingText);
                waitingText.setX(40);
                waitingText.setY(panel.getHeight() - waitingText.getHeight() - 80);

                Actor separator = ImageFactory.atlasImage(Atlases.guiAtlas, "check_point");
                separator.setX(panel.getWidth() - 120 - separator.getWidth() / 2);
                separator.setY(panel.getHeight() / 2);
                panel.addActor(separator);

                panel.addActor(continueButton = ButtonFactory.createVideoButton(
                        GameSettings.languageTable.getText(13)));

                continueButton.setY(separator.getY(Align.bottom) - 72);
                continueButton.setX(separator.getX(Align.center) - continueButton.getWidth() / 2);

                continueButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        continueButton.setTouchable(Touchable.disabled);
                        continueButton.removeListener(this);
                        notifyIndex(RESULT_CHECKPOINT);
                    }
                });
                continueMode = 2;
            } else {
                // The coin offer leaves continueMode at 0, so dismiss does nothing for this
                // layout.
                String buyText = GameSettings.languageTable.getLanguageIndex() == 1 ? "Bayar" : "Pay";
                String continueText = GameSettings.languageTable.getLanguageIndex() == 1 ?
                        "untuk melanjutkan dari checkpoint" :
                        "to continue from the checkpoint";

                Actor waitingText = UiUtils.createLabel(buyText, Fonts.bodyFont, Fonts.lightColor);
                panel.addActor(waitingText);
                waitingText.setY(panel.getHeight() - waitingText.getHeight() - 80);
                waitingText.setX(40);

                // Shows the shared LevelScreen.totalCoins value.
                Actor coinsCounter = new CoinCounter(LevelScreen.totalCoins, 1);
                panel.addActor(coinsCounter);
                coinsCounter.setX(waitingText.getX());
                coinsCounter.setY(waitingText.getY() - coinsCounter.getHeight() - 4);

                Actor continueText2 = UiUtils.createWrappedLabel(continueText, Fonts.buttonFont, Fonts.lightColor, 238);
                panel.addActor(continueText2);
                continueText2.setX(waitingText.getX());
                continueText2.setY(coinsCounter.getY() - continueText2.getHeight() - 30);

                Actor separator = ImageFactory.atlasImage(Atlases.guiAtlas, "check_point");
                separator.setX(panel.getWidth() - 120 - separator.getWidth() / 2);
                separator.setY(panel.getHeight() / 2);
                panel.addActor(separator);

                Button okButton = ButtonFactory.createPrimaryButton("OK");
                panel.addActor(okButton);
                okButton.setY(separator.getY(Align.bottom) - 72);
                okButton.setX(separator.getX(Align.center) - okButton.getWidth() / 2);

                okButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        okButton.setTouchable(Touchable.disabled);
                        // Adds 10 to the shared LevelScreen.totalCoins and caps it at 60, so 55
                        // becomes 60. The button stays disabled afterwards, but its listener is
                        // kept.
                        LevelScreen.totalCoins += 10;
                        if (LevelScreen.totalCoins > 60) {
                            LevelScreen.totalCoins = 60;
                        }
                        notifyIndex(EVENT_PAY_CONTINUE);
                    }
                });
            }
        }
    }

    /**
     * Splits duration into whole minutes and seconds, so 135.7 s gives 2 min 15 sec; under a
     * minute only the seconds are shown. An empty player name produces an empty label.
     */
    private void showTimeStats() {
        Actor clock = ImageFactory.image("images/fdf_1.png");
        panel.addActor(clock);
        clock.setX(panel.getWidth() - clock.getWidth() - 70);
        clock.setY(panel.getHeight() - clock.getHeight() - 100);

        int minutes = (int) (duration / 60.0f);
        int seconds = (int) (duration % 60.0f);

        String timeText = GameSettings.languageTable.getLanguageIndex() == 1 ?
                (minutes > 0 ? "- Waktu : " + minutes + " menit " + seconds + " detik" :
                        "- Waktu : " + seconds + " detik") : (minutes > 0 ? "- Time : " + minutes + " min " + seconds + " sec"
                        : "- Time : " + seconds + " sec");
        String nameText = "- " + playerName;

        if(playerName.isEmpty()) nameText = "";

        Actor time = UiUtils.createLabel(timeText, Fonts.buttonFont, Fonts.lightColor);
        panel.addActor(time);
        time.setX(50);
        time.setY(panel.getHeight() - 120);

        Actor name = UiUtils.createWrappedLabel(nameText, Fonts.buttonFont, Fonts.lightColor, 290);
        panel.addActor(name);
        name.setX(time.getX());
        name.setY(time.getY() - name.getHeight() - 10);
    }

    /**
     * Stacks "R.I.P", a hero image and the wrapped player name, each centered on the label's
     * center and 10 px below the item above. This heroIcon is a local variable, not the field that
     * dismiss animates.
     */
    private void showDeathInfo() {
        Actor died = UiUtils.createLabel("R.I.P", Fonts.buttonFont, Fonts.lightColor);
        panel.addActor(died);
        died.setX(120);
        died.setY(panel.getHeight() - died.getHeight() - 80);

        Actor heroIcon = ImageFactory.image("images/hero_icon.png");
        panel.addActor(heroIcon);

        heroIcon.setX(died.getX(Align.center) - heroIcon.getWidth()/2);
        heroIcon.setY(died.getY() - heroIcon.getHeight() - 10);

        Actor name = UiUtils.createWrappedLabel(playerName, Fonts.buttonFont, Fonts.lightColor, 200);
        panel.addActor(name);

        name.setX(died.getX(Align.center) - name.getWidth()/2);
        name.setY(heroIcon.getY() - name.getHeight() - 10);
    }

    /**
     * Used as the delayed callback in dismiss.
     */
    private void restart() {
        notifyIndex(RESULT_RESTART);
    }

    /**
     * The timer only advances here, so the delayed restart in dismiss needs this group to keep
     * acting.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        timer.update(delta);
    }

    public void retry() {
        notifyIndex(RESULT_RESTART);
    }

    /**
     * Reads the static coin total shared with LevelScreen and the coin offer.
     */
    public int getCoins() {
        return LevelScreen.totalCoins;
    }

    /**
     * Mode 2 reports RESULT_AD_CONTINUE and RESULT_RESTART at once. Mode 1 reports the checkpoint
     * index and hides the continue button. It then moves the hero icon 340 right and 200 up while
     * scaling it to 0.3 and fading it over 0.3 s, and restarts after 0.6 s, once that animation
     * has ended. Mode 0 does nothing.
     */
    public void dismiss() {
        if(continueMode == 2) {
            notifyIndex(RESULT_AD_CONTINUE);
            notifyIndex(RESULT_RESTART);
        } else if(continueMode == 1) {
            notifyRange(EVENT_PAID_CONTINUE, checkpointIndex);
            continueButton.setVisible(false);
            heroIcon.addAction(Actions.moveBy(340, 200, 0.3f));
            heroIcon.addAction(Actions.scaleTo(0.3f, 0.3f, 0.3f));
            heroIcon.addAction(Actions.fadeOut(0.3f));

            timer.addOneShot(0.6f, this::restart);
        }
    }
}
