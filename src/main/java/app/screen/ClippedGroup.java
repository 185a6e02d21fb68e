package app.screen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

/**
 * Clips its children to its own rectangle. With transform off, children draw in stage coordinates.
 */
public class ClippedGroup extends Group {

    private Rectangle screenBounds;
    private Rectangle scissorBounds;
    private boolean dirty = true;

    public ClippedGroup(float width, float height){
        setTransform(false);
        setSize(width, height);
        screenBounds = new Rectangle(getX(), getY(), width, height);
        scissorBounds = new Rectangle();
    }

    private void updateScreenBounds() {

        // Screen position is this group's position plus that of every ancestor up to the first one
        // drawn with a transform (Group.isTransform): the batch already carries that one's place.
        float x = getX();
        float y = getY();
        Group parent = getParent();
        while (parent != null && !parent.isTransform()) {
            x += parent.getX();
            y += parent.getY();
            parent = parent.getParent();
        }

        screenBounds.x = x;
        screenBounds.y = y;
        screenBounds.width = getWidth();
        screenBounds.height = getHeight();
        dirty = false;
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
      // Ancestors can move without notifying this group, so the screen bounds are refreshed on every draw.
      updateScreenBounds();
      // Flush first so sprites batched before this group are not clipped.
      batch.flush();
      ScissorStack.calculateScissors(getStage().getCamera(), batch.getTransformMatrix(), screenBounds, scissorBounds);
      // An empty clip area (the group is out of view) pushes nothing, and there is nothing to draw.
      if (!ScissorStack.pushScissors(scissorBounds)) return;
      super.draw(batch, parentAlpha);
      // Flush again so the children are drawn while the scissor is active.
      batch.flush();
      ScissorStack.popScissors();
    }
    
    @Override
    protected void positionChanged() {
        dirty = true;
    }
}
