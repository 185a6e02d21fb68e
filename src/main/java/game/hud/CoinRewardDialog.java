/*
 * Shows a dimmed overlay with a centered Dialog that counts up a coin reward and a gem reward,
 * then runs a timed reveal driven by its own TweenManager. act advances the single active count-up
 * Ticker and the scheduler each frame, so every delayed step runs on the render thread in the
 * order of its delay. When tired, a right-hand panel with a hero animation and an OK button
 * appears, and complete() credits the inventory, plays the hero action and later doubles both
 * counts on screen. A confirm click on the inner Dialog is passed on as RESULT_YEY and the OK
 * button as RESULT_OKAY, while a playback callback restarts the icon shake on every seventh call.
 */
package game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.Fonts;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;
import app.spine.SpineMeshActor;
import app.events.IdGenerator;
import com.ralronix.poconghunter3.SoundManager;

public class CoinRewardDialog extends NotifyingGroup {

    public static final int RESULT_OKAY = IdGenerator.nextId();
    public static final int RESULT_YEY = IdGenerator.nextId();
    private Button yeyButton;
    /**
     * Left package-private so ShakeCallback can raise it on each callback and zero it once it has
     * passed 5.
     */
    int shakeCount;
    private Label messageLabel;
    private Button okButton;
    private SpineMeshActor heroAnimation;
    private Label coinCountLabel;
    private Label blueCoinCountLabel;
    /**
     * Only one count runs at a time, because animateCountUp replaces this field and an unfinished
     * count freezes where it stands. The Ticker sets it back to null once it reaches its target.
     */
    private Ticker counter;
    private final Group coinGroup = new Group();
    private TweenManager scheduler = new TweenManager();
    private Image successIcon = ImageFactory.image("images/hero_icon_success.png");
    private Image successIconAlt = ImageFactory.image("images/hero_icon_success2.png");
    /**
     * Negative inputs are clamped to zero before they are stored, and the doubling steps multiply
     * these fields in place.
     */
    private int coinsWon;
    private int gemsWon;
    private Image background;
    private final Dialog dialog;

    /**
     * Builds the overlay and queues the reveal in scheduler time, which act advances by the frame
     * delta. The coin count starts at once and the gem count at 1.4; the coin group moves and the
     * Yey button appears at 3, the success icon at 3.3 and the intro music at 4.
     */
    public CoinRewardDialog(float width, float height, int coins, int gems, boolean tired) {
        super();
        setTransform(false);
        setSize(width, height);
        if (gems < 0) gems = 0;
        if (coins < 0) coins = 0;

        coinsWon = coins;
        gemsWon = gems;

        background = new Image(new NinePatch(Atlases.guiAtlas.findRegion("rect_black"), 2, 2, 2, 2));
        background.setSize(width, height);
        // A black nine-patch stretched over the whole group at 60 percent alpha dims whatever lies
        // behind the dialog.
        background.getColor().a = 0.6f;
        addActor(background);

        dialog = new Dialog(GameSettings.languageTable.getText(32));
        addActor(dialog);
        dialog.setX(getWidth() / 2 - dialog.getWidth() / 2);
        dialog.setY(getHeight() / 2 - dialog.getHeight() / 2);
        // Only the inner dialog's confirm result is forwarded, as RESULT_YEY; any other dialog
        // result is dropped here.
        dialog.setListener(new Listener() {
            @Override
            public void onValueChanged(int index, int result) {
                if (index == Dialog.RESULT_CONFIRM) {
                    notifyIndex(RESULT_YEY);
                }
            }
        });
        coinGroup.setWidth(105);
        dialog.addActor(coinGroup);
        coinGroup.setX(dialog.getWidth() / 2 - coinGroup.getWidth() / 2);
        // The group starts 200 below the dialog top, and moveCoinGroup later lifts it by 55.
        coinGroup.setY(dialog.getHeight() - 200);

        scheduler.addOneShot(3, ()-> moveCoinGroup(tired));
        scheduler.addOneShot(3, ()-> createYeyButton());
        scheduler.addOneShot(0.3f + 3, ()-> showSuccessIcon(tired));
        scheduler.addOneShot(1 + 3, ()-> playIntro());

        createCoinCounter();
    }

    private void showBlueCoinCounter() {
        createBlueCoinCounter();
    }

    /**
     * Counts the gem label from its current amount to double at a rate equal to the new target, so
     * 30 to 60 runs at 60 per second and takes half a second. It also makes the Yey button
     * touchable again after complete() disabled it.
     */
    private void doubleGemCount() {
        int startCount = gemsWon;
        animateCountUp(startCount, gemsWon * 2, blueCoinCountLabel, blueCoinCountLabel.getRight());
        gemsWon *= 2;
        yeyButton.setTouchable(Touchable.enabled);
    }

    /**
     * Lifts the counters by 55 with an overshooting swing. When tired it also shifts them 120 to
     * the left into the dialog's left half, which leaves the right half free for the result panel.
     */
    private void moveCoinGroup(boolean tired) {
        if (!tired) {
            coinGroup.addAction(Actions.moveBy(0, 55, 0.4f, Interpolation.swingOut));
        } else {
            coinGroup.addAction(Actions.moveBy(-120, 55, 0.4f, Interpolation.sine));
        }
    }

    /**
     * This runs at 3, so yeyButton stays null until then, and complete() checks for that.
     */
    private void createYeyButton() {
        yeyButton = dialog.addConfirmButton("Yey!");
    }

    /**
     * Places the alternate icon 120 up, at the dialog's center or at a quarter of its width when
     * tired, and the main icon 17 left of it and 16 above it. The alternate is added first, so it
     * draws underneath. The tired case also builds the result panel, which is where messageLabel,
     * okButton and heroAnimation are created.
     */
    private void showSuccessIcon(boolean tired) {
        if (tired) {
            successIconAlt.setX(dialog.getWidth() / 4 - successIcon.getWidth() / 2);
        } else {
            successIconAlt.setX(dialog.getWidth() / 2 - successIcon.getWidth() / 2);
        }
        successIconAlt.setY(120);
        dialog.addActor(successIconAlt);
        dialog.addActor(successIcon);
        successIcon.setX(successIconAlt.getX() - 17);
        successIcon.setY(successIconAlt.getY() + 16);
        if (tired) {
            showResultPanel();
        }
    }

    /**
     * Starts the looping intro music at volume 0.3, starts the icon shake, and hooks a
     * ShakeCallback onto the playback handle so that later callbacks can restart the shake.
     */
    private void playIntro() {
        SoundManager.PlaybackHandle handle = GameHolder.game.playMusicWithVolume("NU.ogg", true, 0.3f);
        pulseSuccessIcon();
        handle.setStopListener(new ShakeCallback(this));
    }

    /**
     * Runs 3 after complete() as the first of the doubling steps.
     */
    private void startCoinDoubling() {
        doubleCoinCount();
    }

    /**
     * Runs 5 after complete() to return the hero from the one-shot action to the looping idle
     * animation.
     */
    private void playIdleAnimation() {
        heroAnimation.setAnimation("idle", true, 1);
    }

    // Counts the label up from start to value in about one second, keeping its right edge at rightX.
    private void animateCountUp(int start, final int value, final Label label, final float rightX) {
        counter = new Ticker() {
            // The rate is the target per second, so counting 0 to 80 adds 80 times delta each
            // frame, while counting 40 to 80 finishes in half a second.
            final float speed = value;
            float counter = start;
            @Override
            public void update(float delta) {
                boolean stop = false;
                counter += speed * delta;
                // Clamping the overshoot shows the exact target on the last frame and marks the
                // count as done.
                if (counter > value) {
                    counter = value;
                    stop = true;
                }
                label.setText((int)counter);
                // pack resizes the label to its new text, and resetting x from rightX keeps the
                // number right-aligned as it gains digits.
                label.pack();
                label.setX(rightX - label.getWidth());
                if (stop) {
                    // This clears the outer field rather than the local counter, so act stops
                    // calling this Ticker.
                    CoinRewardDialog.this.counter = null;
                }
            }
        };
    }

    /**
     * Builds the upper counter at y 40 in coinGroup: a background, an icon 4 in and 3.5 up, and a
     * label whose right edge sits 10 inside the background's right edge. It then counts the label
     * up from zero. The gem counter is queued for 1.4, after this one-second count has ended,
     * because starting it replaces the active Ticker.
     */
    private void createCoinCounter() {
        Actor cb = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg");
        coinGroup.addActor(cb);
        cb.setY(40);

        Actor ci = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon");
        coinGroup.addActor(ci);
        ci.setY(cb.getY() + 3.5f);
        ci.setX(4);

        coinCountLabel = UiUtils.createLabel("0", Fonts.buttonFont, Fonts.lightColor);
        coinGroup.addActor(coinCountLabel);
        coinCountLabel.setY(ci.getY());
        coinCountLabel.setX(cb.getRight() - coinCountLabel.getWidth() - 10);
        animateCountUp(0, coinsWon, coinCountLabel, coinCountLabel.getRight());

        scheduler.addOneShot(1.4f, ()-> showBlueCoinCounter());

    }

    /**
     * Uses the same layout as the coin counter, placed beneath it at y 0 with the blue icon and
     * the gem amount.
     */
    private void createBlueCoinCounter() {
        Actor cb = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg");
        coinGroup.addActor(cb);
        cb.setY(0);

        Actor ci = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon_blue");
        coinGroup.addActor(ci);
        ci.setY(cb.getY() + 3.5f);
        ci.setX(4);

        blueCoinCountLabel = UiUtils.createLabel("0", Fonts.buttonFont, Fonts.lightColor);
        coinGroup.addActor(blueCoinCountLabel);
        blueCoinCountLabel.setY(ci.getY());
        blueCoinCountLabel.setX(cb.getRight() - blueCoinCountLabel.getWidth() - 10);
        animateCountUp(0, gemsWon, blueCoinCountLabel, blueCoinCountLabel.getRight());
    }

    /**
     * Fills the right half of the tired layout with a 2-wide, 200-tall separator at the dialog's
     * center and the hero at three quarters of the width. The message goes 100 above the hero's
     * top and the OK button below the hero. A click on OK disables and hides the button before
     * sending RESULT_OKAY, so it reports once.
     */
    private void showResultPanel() {
        Actor lineSeparator = new Image(new NinePatch(Atlases.guiAtlas.findRegion("ivt_v"), 1, 1, 6, 6));
        lineSeparator.setSize(2, 200);
        dialog.addActor(lineSeparator);
        lineSeparator.setX(dialog.getWidth() / 2);
        lineSeparator.setY(dialog.getHeight() / 2 - lineSeparator.getHeight() / 2 + 20);

        heroAnimation = new SpineMeshActor(Gdx.files.internal("anim/dk.atlas"), Gdx.files.internal("anim/dk.skel"));
        dialog.addActor(heroAnimation);
        heroAnimation.setX(dialog.getWidth() * 0.75F);
        heroAnimation.setY(120);
        heroAnimation.setAnimation("idle", true, 1);

        messageLabel = UiUtils.createLabel(GameSettings.languageTable.getText(33), Fonts.buttonFont, Fonts.lightColor);
        dialog.addActor(messageLabel);
        messageLabel.setX(heroAnimation.getX(Align.center ) - messageLabel.getWidth() / 2);
        messageLabel.setY(heroAnimation.getTop() + 100);

        okButton = ButtonFactory.createVideoButton("Oke");
        okButton.setTransform(true);
        okButton.setScale(0.6f);
        dialog.addActor(okButton);
        okButton.setX(heroAnimation.getX(Align.center) - okButton.getWidth() / 2 + 30);
        okButton.setY(heroAnimation.getY() - okButton.getHeight() - 10);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                okButton.setDisabled(true);
                okButton.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                notifyIndex(RESULT_OKAY);
            }
        });
    }

    /**
     * Clears any running shake and puts the icon back at its offset from the alternate icon before
     * starting again, so a shake cut off mid-move leaves no drift. Each cycle moves 5 right and 3
     * down and then back, in about 0.45 seconds, and repeats 10000 times.
     */
    final void pulseSuccessIcon() {
        SequenceAction anim = Actions.sequence(
                Actions.moveBy(5, -3, 0.22265625f),
                Actions.moveBy(-5, 3, 0.22265625f)
                );
        successIcon.clearActions();
        successIcon.setX(successIconAlt.getX() - 17);
        successIcon.setY(successIconAlt.getY() + 16);
        successIcon.addAction(Actions.repeat(10000, anim));
    }

    /**
     * Counts coins from the current amount to double and updates the field. It queues the gem
     * doubling 1.2 later, after this half-second count has ended, so the gem count does not cut it
     * off.
     */
    private void doubleCoinCount() {
        int startCount = coinsWon;
        int value = coinsWon;
        animateCountUp(startCount, value * 2, coinCountLabel, coinCountLabel.getRight());
        coinsWon *= 2;
        scheduler.addOneShot(1.2f, ()-> doubleGemCount());
    }

    /**
     * Needs the tired layout to exist, because it hides messageLabel and okButton and animates
     * heroAnimation, all of which showResultPanel creates. The inventory receives the amounts as
     * they stand now, and the doubling queued for 3 later changes the fields and labels
     * afterwards.
     */
    public void complete() {
        if (yeyButton != null) {
            yeyButton.setTouchable(Touchable.disabled);
        }
        messageLabel.setVisible(false);
        okButton.setVisible(false);
        Inventory.getInstance().addGold(coinsWon);
        Inventory.getInstance().addGem(gemsWon);

        heroAnimation.setAnimation("action", false, 1);
        scheduler.addOneShot(3, ()-> startCoinDoubling());
        scheduler.addOneShot(5, ()-> playIdleAnimation());
    }

    /**
     * Call this before showSuccessIcon adds the icons at 3.3. After that, the fields point at
     * images that were never added, while the old ones stay on screen.
     */
    public void setSuccessIcons(Image alt, Image icon) {
        successIcon = icon;
        successIconAlt = alt;
    }

    /**
     * The count-up runs before the scheduler, so a callback that starts a new count shows it from
     * the next frame. super.act then runs the Scene2D actions, such as the shake and the coin
     * group move.
     */
    @Override
    public void act(float delta) {
        if (counter != null) {
            counter.update(delta);
        }
        scheduler.update(delta);
        super.act(delta);
    }

    /**
     * One per-frame step, called by act while it is the active counter.
     */
    private interface Ticker {
        void update(float delta);
    }
}
