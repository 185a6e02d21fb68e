/*
 * Shows the opening comic one page at a time and ends the screen with sendResult(1) after the last
 * page. initScreen builds the page list, a full-screen touch actor on the overlay stage and a
 * caption, then calls showPage. showPage fades a page in and starts a 2 s one-shot on the private
 * TweenManager that fades in the caption and allows a tap. A tap fades the page out and shows the
 * next page 1 s later. The TweenManager only fires its one-shots because afterRender advances it
 * every frame.
 */
package app.game2;

import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.game3.MusicManager;

public class ComicScreen extends BaseScreen {
    private String[] comicPages;
    private Label caption;
    private Image comicImage;
    /**
     * Index of the page being shown; it starts at 0 and only the tap handler increments it.
     */
    private int pageIndex;
    /**
     * True only while the caption is visible, so taps made during a fade or before the caption
     * appears are ignored.
     */
    private boolean advancing;
    private TweenManager timer = new TweenManager();

    private void fadeOutPage() {
        comicImage.addAction(Actions.fadeOut(0.3f));
        caption.addAction(Actions.fadeOut(0.3f));
    }

    private void fadeInCaption() {
        caption.addAction(Actions.fadeIn(0.3f));
        advancing = true;
    }

    /**
     * Ends the screen at the end of the list or when an image fails to load. For example, with
     * eight pages, the tap on page index 7 sets pageIndex to 8, and 8 >= 8 calls sendResult(1).
     */
    private void showPage(int pageIndex) {
        if (pageIndex >= comicPages.length) {
            sendResult(1);
            return;
        } else {
            comicImage = ImageFactory.image("ra/comic/" + comicPages[pageIndex]);
            if (comicImage == null) {
                sendResult(1);
                return;
            } else {
                addToMainStage(comicImage);
                comicImage.setX(getScreenWidth() / 2.0f, Align.center);
                comicImage.setY(getScreenHeight() / 2.0f, Align.center);
                comicImage.getColor().a = 0;
                comicImage.addAction(Actions.fadeIn(0.3f));
                // The new image was just added last, so giving the caption that index puts the
                // caption on top again, above the page.
                caption.setZIndex(comicImage.getZIndex());
                caption.getColor().a = 0;
                timer.addOneShot(2.0f, () -> fadeInCaption());
                return;
            }
        }
    }

    @Override
    protected void afterRender(float renderSec) {
        super.afterRender(renderSec);
        // Advancing the timer here is what fires the caption and next-page one-shots.
        timer.update(renderSec);
    }

    @Override
    protected void initScreen() {
        comicPages = new String[]{
                "opening1.png",
                "opening2.png",
                "opening3.png",
                "opening4.png",
                "opening5.png",
                "opening6.png",
                "opening7.png",
                "opening8.png",
        };
        final Actor touchActor = new Actor();
        touchActor.setSize(getScreenWidth(), getScreenHeight());
        addToOverlayStage(touchActor);
        touchActor.addListener(new ClickListener() {
            private void advance() {
                showPage(pageIndex);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (advancing) {
                    // Cleared at once so a second tap during the fade-out cannot skip a page or
                    // schedule a duplicate advance.
                    advancing = false;
                    pageIndex++;
                    fadeOutPage();
                    timer.addOneShot(1.0f, () -> advance());
                }
            }
        });
        // The caption must exist before the first showPage call, because showPage reorders it and
        // hides it.
        caption = UiUtils.createLabel("Continue ...", GameFonts.fontLarge, Color.WHITE);
        addToMainStage(caption);
        caption.setX(getScreenWidth() / 2.0f, Align.center);
        caption.setY(10);
        caption.getColor().a = 0;
        showPage(pageIndex);
        MusicManager.getInstance().loadTrack("opening");
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }
}
