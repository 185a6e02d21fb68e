/*
 * Runs an overlay the size of the level map in which one SceneElement can be dragged to a new
 * position inside a bounds rectangle. A touch that lands on the item starts a drag, drag events
 * move the item to the pointer and clamp it, and touch up ends the drag, notifying index 1 if a
 * drag was active. While the item is held, act scrolls the camera when it nears the left or right
 * edge of the view. Every frame act also moves the CropHandles onto the item.
 */
package app.decor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.collision.CameraController;
import app.collision.GameActor;
import app.events.NotifyingGroup;
import game.level.ColorPanel;
import game.level.LevelScreen;

public class DraggableItem extends NotifyingGroup
{
    private CameraController scroller;

    private OrthographicCamera camera;

    private CropHandles handles;

    private SceneElement item;

    private GameActor dragged;

    private Rectangle bounds;

    public DraggableItem(LevelScreen level, final CameraController scroller, final SceneElement item, Rectangle bounds)
    {
        this.item = item;
        this.scroller = scroller;
        this.camera = scroller.camera;
        this.bounds = bounds;

        setSize(level.getMapWidth(), level.getMapHeight());

        // dark background panel
        ColorPanel panel = new ColorPanel(this.getWidth(), this.getHeight(), 0.2f);
        panel.setColor(Color.BLACK);
        addActor(panel);

        item.setTouchable(Touchable.enabled);
        addActor(item);
        // The item starts at the camera position and is then pulled inside bounds.
        item.setX(scroller.camera.position.x);
        item.setY(scroller.camera.position.y);
        clampToBounds(item);

        handles = new CropHandles(item, item.getWidth(), item.getHeight());
        addActor(handles);

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only a touch that starts on the item begins a drag; touches elsewhere leave
                // dragged null.
                if (item.containsPoint(x,y)) {
                    dragged = item;
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (dragged != null) {
                    dragged.setX(x);
                    dragged.setY(y);
                    clampToBounds(dragged);
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (dragged != null) {
                    // Fired only when a drag was in progress, so taps off the item send nothing.
                    notifyIndex(1);
                }
                dragged = null;
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Pushes the actor back inside bounds one edge at a time, setting X or Y to half its size in
     * from the edge it crossed. Example: bounds starting at x 0, an actor 100 wide with its left
     * at -20 gets X = 50.
     */
    private void clampToBounds(GameActor g)
    {
        if (g.getLeft() < bounds.x) {
            g.setX(bounds.x + g.getWidth()/2);
        }
        if (g.getRight() > bounds.x + bounds.width) {
            g.setX(bounds.x + bounds.width - g.getWidth()/2);
        }
        if (g.getBottom() < bounds.y) {
            g.setY(bounds.y + g.getHeight()/2);
        }
        if (g.getTop() > bounds.y + bounds.height) {
            g.setY(bounds.y + bounds.height - g.getHeight()/2);
        }
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);

        if (dragged != null) {

            // Within 100 units of the scroller's right edge the camera scrolls at 300 units/s,
            // which is 4.8 units in a 0.016 s frame; the left edge works the same way.
            float remainToRight = scroller.getRight() - dragged.getRight();
            if (remainToRight < 100) {
                scroller.translate(300 * delta, 0);
            }
            float remainToLeft = dragged.getLeft() - scroller.getLeft();
            if (remainToLeft < 100) {
                scroller.translate(-300 * delta, 0);
            }

            // Re-clamped on every frame while held, not only on drag events.
            clampToBounds(dragged);
        }

        handles.setPosition(item.getX(), item.getY());
    }
}
