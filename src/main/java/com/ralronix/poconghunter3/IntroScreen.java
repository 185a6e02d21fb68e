/*
 * Runs a splash screen in one of three modes fixed by the constructor and reports progress through
 * sendResult. initScreen builds the visuals for the mode and sets the starting state. afterRender
 * then advances a small state machine each frame: state 1 waits out the logo fade, state 2 polls
 * the AssetManager until loading ends and sends result 2, state 3 idles, and state 4 fades the
 * logo and sends result 1 when its timer runs out. Mode 2 skips the states and instead runs timed
 * one-shot tasks that end with result 1.
 */
package com.ralronix.poconghunter3;

import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.TweenManager;

import app.game4.GameHolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class IntroScreen extends BaseScreen {

    private Image logoImage;
    /**
     * Counts down in states 1 and 4.
     */
    private float timer;
    /**
     * 0 idles, 1 waits for the fade-in, 2 polls assets, 3 follows loading, 4 runs the closing
     * countdown.
     */
    private int state = 0;
    private Texture logoTexture;
    private TweenManager delayedTasks;
    private float elapsed;
    private final int mode;
    private final AssetManager assets;

    public IntroScreen(
            AssetManager assets,
            int mode) {
        this.assets = assets;
        this.mode = mode;
    }

    private Image createLogoImage() {
        logoTexture = new Texture(Gdx.files.internal("images/logo.png"));
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return new Image(logoTexture);
    }

    private void fadeInLogo(Image presentsImage) {
        logoImage.addAction(Actions.moveBy(0f, 30f, 1f, Interpolation.pow2Out));
        presentsImage.addAction(Actions.fadeIn(0.4f));
    }

    private void fadeOutIntro(Image presentsImage) {
        logoImage.addAction(Actions.fadeOut(0.4f));
        presentsImage.addAction(Actions.fadeOut(0.4f));

        GameHolder.game.setSoundVolume("intro_33.ogg", 0.4f);
    }

    private void onIntroFinished() {
        sendResult(1);
    }

    private void playIntroMusic() {
        GameHolder.game.playMusicWithVolume("intro_33.ogg", false, 0.6f);
    }

    @Override
    protected void afterRender(float delta) {
        // Limit max delta time to avoid error.
        delta = Math.min(delta, 0.05f); // Maximum 0.05f.

        super.afterRender(delta);

        // The clamped delta drives the game, the one-shot tasks and the timers alike, so one long
        // frame advances each of them by at most 0.05 s.
        GameHolder.game.update(delta);
        if (delayedTasks != null) {
            delayedTasks.update(delta);
        }

        if (state == 1) {
            timer -= delta;
            if (timer < 0) {
                state = 2;
            }
        } else if (state == 2) {
            elapsed += delta;

            // Result 2 is sent only once, because the state moves to 3 in the same step.
            if (assets.update()) {
                state = 3;

                sendResult(2);
            }
        } else if (state == 3) {
            elapsed += delta;
        } else if (state == 4) {
            timer -= delta;
            // Checking for pending actions stops a new fade-out from being queued on every frame
            // of the last half second.
            if (timer < 0.5f && logoImage.getActions().size == 0) {
                logoImage.addAction(Actions.fadeOut(0.4f));
            }

            if (timer < 0) {
                // Going back to state 0 stops the countdown, so result 1 is sent only once.
                state = 0;
                sendResult(1);
            }
        }
    }

    /**
     * In mode 0 this jumps to the closing countdown: with timer at 0.5 the fade-out condition
     * holds at once, and result 1 follows about half a second later. Mode 1 reports result 1
     * immediately, and mode 2 is left unchanged.
     */
    public void start() {
        GameHolder.game.setSoundVolume("intro_33.ogg", 0.1f);

        if (mode == 0) {
            state = 4;
            timer = 0.5f;
        } else if (mode == 1) {
            sendResult(1);
        }
    }

    @Override
    public void dispose() {
        if (logoTexture != null) {
            logoTexture.dispose();
        }
        super.dispose();
    }

    @Override
    protected void initScreen() {
        if (mode == 0) {
            logoImage = createLogoImage();

            addToMainStage(logoImage);
            centerOnScreen(logoImage);

            logoImage.getColor().a = 0f;
            logoImage.addAction(Actions.fadeIn(2f));
            state = 1;
            // The 2.1 s wait outlasts the 2 s fade-in, so asset polling starts only after the logo
            // is fully shown.
            timer = 2.1f;

            playIntroMusic();
        } else if (mode == 1) {
            state = 2;
            logoTexture = new Texture(Gdx.files.internal("images/loading.png"));
            logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Image image = new Image(logoTexture);
            // Sits 40 px in from the right edge and 20 px above the bottom.
            image.setX(getScreenWidth() - image.getWidth() - 40f);
            image.setY(20f);

            addToMainStage(image);
        } else if (mode == 2) {
            delayedTasks = new TweenManager();

            logoImage = createLogoImage();

            addToMainStage(logoImage);
            centerOnScreen(logoImage);

            logoImage.getColor().a = 0f;
            logoImage.addAction(Actions.fadeIn(2f));

            Image presentsImage = ImageFactory.image("images/presents.png");
            addToMainStage(presentsImage);
            centerOnScreen(presentsImage);
            presentsImage.moveBy(0f, -40f);
            presentsImage.getColor().a = 0f;

            playIntroMusic();

            // With times 5, 7 and 7.5, the finish comes half a second after the 0.4 s fades begin,
            // so they end before result 1 is sent.
            delayedTasks.addOneShot(5.0f, () -> fadeInLogo(presentsImage));
            delayedTasks.addOneShot(7.0f, () -> fadeOutIntro(presentsImage));
            delayedTasks.addOneShot(7.5f, () -> onIntroFinished());
        }
    }
}
