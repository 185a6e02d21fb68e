/*
 * Stands at a map position as a non-collidable marker that carries a destination map name and
 * index. While a hero that is not falling touches it, the door shows a child button, or a lock
 * image when the door is locked. update hides that prompt 0.3 s after contact stops. Clicking the
 * button fires EXIT_EVENT, and clicking the lock image fires LOCKED_EVENT. The button is built in
 * onAdded, so setLocked(true) and the visibility methods need the door to have been added first.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.SoundManager;
import app.screen.ImageFactory;

import game.enemy.Hero;

public class Door extends GameActor {

    public static final int EXIT_EVENT = IdGenerator.nextId();
    public static final int LOCKED_EVENT = IdGenerator.nextId();

    private String mapName;
    private int index;
    protected ImageButton button;
    protected boolean locked;
    private Image lockImage;
    private boolean open;
    private float hideTimer;

    public Door(float x, float y, String mapName, int index) {
        // childrenOnly lets the button and lock image receive clicks while the door body itself
        // takes no touches.
        setTouchable(Touchable.childrenOnly);

        setPosition(x, y);
        setMapName(mapName);
        setIndex(index);

        depth = 0f;
        setCollidable(false);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Hide the prompt shortly after the hero stops touching the door
        if (hideTimer > 0 && (hideTimer -= delta) <= 0) {
            button.setVisible(false);
            if (lockImage != null) {
                lockImage.setVisible(false);
            }
        }
    }

    /**
     * Removes the previous button first, so running this again replaces the button instead of
     * adding a second one.
     */
    protected void setupButton() {
        if (button != null) {
            button.remove();
        }

        addActor(button = createButton());
        // The button is centred on the door's x origin and placed above half the door's height,
        // lowered by 10.
        button.setX(-button.getWidth() / 2);
        button.setY(getHeight() / 2 + button.getHeight() / 2 - 10);
        button.setVisible(false);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onButtonClicked();
            }
        });
    }

    /**
     * Subclasses can override this to use a different button.
     */
    protected ImageButton createButton() {
        return ButtonFactory.createImageButton("door_btn");
    }

    public int getIndex() {
        return index;
    }

    public String getMapName() {
        return mapName;
    }

    public boolean isButtonVisible() {
        return button.isVisible();
    }

    public boolean isOpen() {
        return open;
    }

    protected void onButtonClicked() {
        button.setVisible(false);
        SoundManager.getInstance().play("click");
        fireEvent(EXIT_EVENT);
    }

    /**
     * Fires the same exit event as a click, but plays no click sound.
     */
    public void closeDoor() {
        button.setVisible(false);
        fireEvent(EXIT_EVENT);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The lock image is created only once, on the first lock, at the button's current position.
     * After unlocking, the image remains a child, but onContact then shows the button instead.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked && lockImage == null) {
            addActor(lockImage = ImageFactory.atlasImage(Atlases.guiAtlas, "door_locked"));
            lockImage.setX(button.getX());
            lockImage.setY(button.getY());
            lockImage.setVisible(false);
            lockImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fireEvent(LOCKED_EVENT);
                }
            });
        }
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    @Override
    public void onAdded() {
        super.onAdded();

        setupButton();
    }

    @Override
    public void onContact(GameActor actor) {
        if (actor instanceof Hero) {
            // A falling hero neither shows the prompt nor restarts the hide countdown.
            if (actor.isFalling()) {
                return;
            }
            // Every contact frame restarts the 0.3 s countdown that update uses to hide the
            // prompt.
            hideTimer = 0.3f;
            if (locked) {
                lockImage.setVisible(true);
            } else {
                button.setVisible(true);
            }
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
    }
}
