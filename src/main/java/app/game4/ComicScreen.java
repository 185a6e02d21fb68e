/*
 * Plays an intro comic of totalPages pages, fading each page in and allowing the player to advance
 * only after a delay, then sends CONTINUE_ID as the screen result. A one-shot tween one second
 * after init opens the first page. Once canAdvance is set, a click on the overlay skip button
 * fades out the current page; two seconds later showNextPage removes it and showPage builds the
 * next one. afterRender drives the tween manager, so all these delays run on render time.
 */
package app.game4;

import app.events.IdGenerator;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.ralronix.poconghunter3.GamePrefs;
import app.widgets.FrameButton;

public class ComicScreen extends BaseScreen {

    public static final int CONTINUE_ID = IdGenerator.nextId();

    /**
     * Pages load as images/comic1.png up to images/comicN.png, where N is this count.
     */
    private int totalPages = 3;
    private int pageIndex;
    private Group comicPage;
    /**
     * Set three seconds after a page starts fading in and cleared on each click, so taps during a
     * transition are ignored.
     */
    private boolean canAdvance;
    private Label nextLabel;
    private TweenManager tweenManager = new TweenManager();
    private FrameButton skipButton;

    @Override
    protected void afterRender(float delta) {
        tweenManager.update(delta);
        super.afterRender(delta);
    }

    @Override
    protected void initScreen() {
        tweenManager.addOneShot(1, () -> onNextPressed());

        // Language 1 selects the "Lanjut >>" text and the caption images without the _en suffix;
        // any other value uses the English ones.
        nextLabel = UiUtils.createLabel(GamePrefs.getInstance().getLang() == 1 ? "Lanjut >>" : "Next >>",
                Fonts.buttonFont,
                Color.WHITE);
        addToMainStage(nextLabel);
        nextLabel.setX(getScreenWidth() - nextLabel.getWidth() - 20);
        nextLabel.setY(20);
        // The label starts transparent; enableAdvance fades it in.
        nextLabel.getColor().a = 0;

        skipButton = new FrameButton(180, 90, false);
        addToOverlayStage(skipButton);
        skipButton.setX(getScreenWidth() - skipButton.getWidth());
        skipButton.setY(0);
        skipButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (canAdvance) {
                    canAdvance = false;
                    nextLabel.addAction(Actions.fadeOut(0.5f));
                    fadeOutPage();
                    SoundManager.getInstance().play("click");
                }
            }
        });
    }

    private void showPage() {
        addToMainStage(comicPage = new Group());

        pageIndex++;
        // With three pages, the fourth call sends the result instead of loading images/comic4.png.
        // The group has already been added by then, so an empty group is left on the stage.
        if (pageIndex > totalPages) {
            finishComic();
            return;
        }

        final Image pageImage = ImageFactory.image("images/comic"+pageIndex+".png");
        comicPage.addActor(pageImage);
        centerOnScreen(pageImage);

        if (pageIndex == 2) {
            Image action;
            if (GamePrefs.getInstance().getLang() == 1) {
                action = ImageFactory.image("images/c_label1.png");
            } else {
                action = ImageFactory.image("images/c_label1_en.png");
            }
            // These are pixel offsets from the page image's corner that place the caption over
            // page 2; page 3 uses its own offsets below.
            action.setX(pageImage.getX() + 354);
            action.setY(pageImage.getY() + 177);
            comicPage.addActor(action);
        } else if (pageIndex == 3) {
            Image action;
            if (GamePrefs.getInstance().getLang() == 1) {
                action = ImageFactory.image("images/c_label2.png");
            } else {
                action = ImageFactory.image("images/c_label2_en.png");
            }
            action.setX(pageImage.getX() + 315);
            action.setY(pageImage.getY() + 156);
            comicPage.addActor(action);
        }

        comicPage.getColor().a = 0f;
        comicPage.addAction(Actions.fadeIn(1));
        canAdvance = false;
        tweenManager.addOneShot(3, () -> enableAdvance());
    }

    private void enableAdvance() {
        canAdvance = true;
        nextLabel.addAction(Actions.fadeIn(1));
    }

    private void fadeOutPage() {
        // Only the first, timer-driven call finds no page yet, so page 1 appears at once without a
        // fade-out.
        if (comicPage == null) {
            showPage();
        } else {
            comicPage.addAction(Actions.fadeOut(0.5f));
            // The two-second wait outlasts the 0.5-second fade, so the old page is fully
            // transparent before it is removed.
            tweenManager.addOneShot(2, () -> showNextPage());
        }
    }

    private void showNextPage() {
        comicPage.remove();
        showPage();
    }

    private void onNextPressed() {
        fadeOutPage();
    }

    private void finishComic() {
        sendResult(CONTINUE_ID);
    }

}
