package app.events;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

/**
 * ClipGroup clips the drawing of its children to its own bounds, using the given Camera
 */
public class ClipGroup extends Group {
    final private Rectangle scissorRect = new Rectangle();
    /**
     * Fixed at construction, so later size changes do not move the clip.
     */
    final private Rectangle bounds;
    private Camera camera;

    public ClipGroup(Camera camera, float width, float height) {
        this.setSize(width, height);
        this.camera = camera;
        bounds = new Rectangle(0, 0, width, height);
    }

    /** Takes the group's current size as its clip area. */
    public void updateClip() {
        bounds.set(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Maps the bounds, placed at the group's position, through the batch transform and the
        // camera into a screen-space scissor rectangle.
        bounds.setPosition(getX(), getY());
        ScissorStack.calculateScissors(camera, batch.getTransformMatrix(), bounds, scissorRect);
        // What was drawn before goes out unclipped, and the children are clipped alone.
        batch.flush();
        // pushScissors returns false for an empty area. Children are then skipped and nothing is
        // popped, which keeps the stack balanced.
        if (ScissorStack.pushScissors(scissorRect)) {
            super.draw(batch, parentAlpha);
            batch.flush();
            ScissorStack.popScissors();
        }
    }
}
