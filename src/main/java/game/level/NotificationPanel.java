/*
 * Stacks short text toasts down from the top centre of a stage. showMessage ignores a text already
 * on screen. Otherwise it adds a toast, re-stacks every toast downward from 14 units below the top
 * edge and fades the new one in. update counts down each toast's 3 s lifetime. When a lifetime
 * expires, the toast fades out over 0.3 s, and then the scheduler removes it and re-stacks the
 * rest. Toasts only expire while update is called.
 */
package game.level;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import app.game4.Atlases;
import app.game4.Fonts;
import app.screen.TweenManager;
import app.screen.UiUtils;

public class NotificationPanel {

    private float centerX;

    private float startY;

    private final Array toasts = new Array();

    private TweenManager scheduler = new TweenManager();

    private final Stage stage;

    public NotificationPanel(Stage stage) {
        this.stage = stage;

        centerX = stage.getWidth() / 2;

        startY = stage.getHeight() - 14;
    }

    /**
     * Toasts are placed top to bottom in list order with 10-unit gaps. With startY 706 and two
     * toasts 40 high, the first spans 666 to 706 and the second 616 to 656.
     */
    private void layout() {
        float currentY = startY;
        for (Object obj : toasts) {
            Toast toast = (Toast) obj;
            toast.setX(centerX - toast.getWidth() / 2f);
            toast.setY(currentY - toast.getHeight());

            currentY -= toast.getHeight() + 10;
        }
    }

    private void removeToast(Toast toast) {
        toast.remove();
        toasts.removeValue(toast, true);
        layout();
    }

    private void fadeInLast() {
        layout();

        // The list is never empty here, because showMessage adds the toast before calling this.
        Toast toast = (Toast) toasts.get(toasts.size - 1);

        toast.getColor().a = 0;

        toast.addAction(Actions.fadeIn(0.3f));
    }

    private void fadeOutToast(Toast toast) {
        toast.addAction(Actions.fadeOut(0.3f));

        final NotificationPanel self = this;

        scheduler.addOneShot(0.3f, () -> self.removeToast(toast));
    }

    public void showMessage(String message) {
        for (Object obj : toasts) {
            Toast toast = (Toast) obj;

            if (toast.text.equals(message)) {
                return;
            }
        }
        Toast toast = new Toast(message);
        toasts.add(toast);
        stage.addActor(toast);

        fadeInLast();
    }

    /** The text of the newest message shown, or "" with none. */
    public String getLastMessage() {
        return toasts.size == 0 ? "" : ((Toast) toasts.peek()).text;
    }

    public void clearAll() {
        for (Object obj : toasts) {
            Toast toast = (Toast) obj;

            toast.remove();
        }

        toasts.clear();
    }

    public void update(float delta) {
        scheduler.update(delta);

        if (toasts.size > 0) {
            for (Object obj : toasts) {
                Toast toast = (Toast) obj;

                // A toast whose lifetime is already below zero is skipped, so each toast is faded
                // only once. The break starts at most one fade per call, so a second toast
                // expiring in the same frame begins fading on a later call.
                if (toast.lifetime > 0) {
                    toast.lifetime -= delta;

                    if (toast.lifetime < 0) {
                        fadeOutToast(toast);
                        break;
                    }
                }

            }
        }
    }

    private static class Toast extends Group {

        private String text;
        private Label label;

        private float lifetime;

        public Toast(String text) {
            setTransform(false);
            this.text = text;
            Image background = new Image(new NinePatch(Atlases.guiAtlas.findRegion("not_bg"), 10, 10, 10, 10));

            label = UiUtils.createLabel(text, Fonts.largeFont, Color.WHITE);

            // The background is the label width plus 14 on each side, and the label height plus 7
            // above and below; the label sits 14 in and is centred vertically.
            background.setWidth(label.getWidth() + 14 * 2);
            background.setHeight(label.getHeight() + 14);

            setSize(background.getWidth(), background.getHeight());

            addActor(background);
            addActor(label);

            label.setPosition(14, getHeight() / 2f - label.getHeight() / 2f);

            lifetime = 3f;
        }
    }
}
