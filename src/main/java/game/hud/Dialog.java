/*
 * Builds a titled panel from a nine-patch background, a title plate and a centered label. Helpers
 * add confirm, cancel and close buttons that report RESULT_CONFIRM, RESULT_CANCEL or RESULT_CLOSE
 * through notifyIndex. The full constructor creates the children first and then calls resize,
 * which lays them out and reapplies the stored title. Compact mode fixes the background height and
 * puts the buttons flush with the bottom.
 */
package game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.Fonts;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import app.screen.UiUtils;

public class Dialog extends NotifyingGroup {

    public static final int RESULT_CONFIRM = IdGenerator.nextId();
    public static final int RESULT_CANCEL = IdGenerator.nextId();
    public static final int RESULT_CLOSE = IdGenerator.nextId();
    private ImageButton closeButton;
    private boolean compact;
    private Image background;
    private Image titleImage;
    private String title;
    private Label titleLabel;

    /**
     * The default is 520 by 410 in compact mode.
     */
    public Dialog(String title) {
        this(title, 520.0F, 410.0F, true);
    }

    /**
     * Centers the button at the bottom, 20 up unless compact. The listener removes itself on the
     * first click, so each such button sends RESULT_CANCEL once.
     */
    public void addCancelButton(String text) {
        Button button = ButtonFactory.createTertiaryButton(text);
        this.addActor(button);
        button.setX(this.getWidth() / 2.0F - button.getWidth() / 2.0F);
        button.setY(0.0F);
        if (!this.compact) {
            button.setY(20.0F);
        }

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                button.removeListener(this);
                Dialog.this.notifyIndex(Dialog.RESULT_CANCEL);
            }
        });
    }

    /**
     * Uses the same placement as the cancel button and reports RESULT_CONFIRM on its first click
     * only. It returns the button so that callers can change whether it takes touches.
     */
    public Button addConfirmButton(String text) {
        Button button = ButtonFactory.createPrimaryButton(text);
        this.addActor(button);
        button.setX(this.getWidth() / 2.0F - button.getWidth() / 2.0F);
        button.setY(0.0F);
        if (!this.compact) {
            button.setY(20.0F);
        }

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                button.removeListener(this);
                Dialog.this.notifyIndex(Dialog.RESULT_CONFIRM);
            }
        });
        return button;
    }

    /**
     * Puts confirm 40 right of center and cancel 40 left of it, leaving an 80 gap between them.
     * Both play the click sound and detach their listener after one click. Cancel copies the
     * confirm button's y, so the compact rule applies to both.
     */
    public void addTwoButtons(String cancelText, String confirmText) {
        Button confirmButton = ButtonFactory.createPrimaryButton(confirmText);
        this.addActor(confirmButton);
        confirmButton.setX(this.getWidth() / 2.0F + 40.0F);
        confirmButton.setY(0.0F);
        if (!this.compact) {
            confirmButton.setY(20.0F);
        }

        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                confirmButton.removeListener(this);
                SoundManager.getInstance().play("click");
                Dialog.this.notifyIndex(Dialog.RESULT_CONFIRM);
            }
        });
        Button cancelButton = ButtonFactory.createTertiaryButton(cancelText);
        this.addActor(cancelButton);
        cancelButton.setX(this.getWidth() / 2.0F - cancelButton.getWidth() - 40.0F);
        cancelButton.setY(confirmButton.getY());
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                cancelButton.removeListener(this);
                SoundManager.getInstance().play("click");
                Dialog.this.notifyIndex(Dialog.RESULT_CANCEL);
            }
        });
    }

    /**
     * Repeated calls do nothing while a close button exists. Its listener stays attached, so each
     * click sends RESULT_CLOSE again, before the sound plays.
     */
    public void addCloseButton() {
        if (this.closeButton == null) {
            this.addActor(this.closeButton = ButtonFactory.createImageButton("close_btn"));
            this.closeButton.setX(this.getWidth() - 30.0F);
            this.closeButton.setY(this.getHeight() - 66.0F);
            this.closeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Dialog.this.notifyIndex(Dialog.RESULT_CLOSE);
                    SoundManager.getInstance().play("click");
                }
            });
        }
    }

    /**
     * Nulling the field lets addCloseButton create a fresh button later.
     */
    public void removeCloseButton() {
        if (this.closeButton != null) {
            this.closeButton.remove();
            this.closeButton = null;
        }

    }

    /**
     * Non-compact backgrounds fill all but 28 of the height, and compact ones are 284 tall. The
     * background's top always sits 28 below the dialog top, so for 520 by 410 compact it spans y
     * 98 to 382, with the title plate at the very top.
     */
    public void resize(float width, float height) {
        this.setSize(width, height);
        if (this.compact) {
            this.background.setSize(this.getWidth(), 284.0F);
        } else {
            this.background.setSize(this.getWidth(), height - 28.0F);
        }

        this.background.setY(this.getHeight() - this.background.getHeight() - 28.0F);
        this.titleImage.setX(this.getWidth() / 2.0F - this.titleImage.getWidth() / 2.0F);
        this.titleImage.setY(this.getHeight() - this.titleImage.getHeight());
        this.titleLabel.setX(this.titleImage.getX() + this.titleImage.getWidth() / 2.0F - this.titleLabel.getWidth() / 2.0F);
        this.titleLabel.setY(this.titleImage.getY() + this.titleImage.getHeight() / 2.0F - this.titleLabel.getHeight() / 2.0F);
        // Reapplies the stored title so the label is packed again and centered on the moved plate.
        this.setTitle(this.title);
    }

    /**
     * The label is packed to its new text before it is centered on the plate. An empty or null
     * title hides the plate.
     */
    public void setTitle(String title) {
        this.titleLabel.setText(title);
        this.titleLabel.pack();
        this.titleLabel.setX(this.titleImage.getX() + this.titleImage.getWidth() / 2.0F - this.titleLabel.getWidth() / 2.0F);
        this.titleLabel.setY(this.titleImage.getY() + this.titleImage.getHeight() / 2.0F - this.titleLabel.getHeight() / 2.0F);
        this.titleImage.setVisible(true);
        if (title == null || title.isEmpty()) {
            this.titleImage.setVisible(false);
        }

    }

    /**
     * Moves the plate to x and keeps the label centered on it, and the next resize puts both back
     * in the middle.
     */
    public void moveTitle(float x) {
        this.titleImage.setX(x);
        this.titleLabel.setX(x + this.titleImage.getWidth() / 2.0F - this.titleLabel.getWidth() / 2.0F);
    }

    /**
     * Children must exist before resize runs, because resize both sets this group's size and
     * positions them.
     */
    public Dialog(String title, float width, float height, boolean compact) {
        this.setTransform(false);
        this.compact = compact;
        this.background = new Image(new NinePatch(Atlases.guiAtlas.findRegion("dialog_bg"), 32, 32, 33, 33));
        this.addActor(this.background);
        this.titleImage = ImageFactory.atlasImage(Atlases.guiAtlas, "dialog_title");
        this.addActor(this.titleImage);
        this.title = title;
        this.titleLabel = UiUtils.createLabel(title, Fonts.captionFont, new Color(908724479));
        this.addActor(this.titleLabel);
        this.resize(width, height);
    }
}
