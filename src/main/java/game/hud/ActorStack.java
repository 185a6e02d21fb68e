package game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A vertical stack of actors positioned relative to a parent group.
 *
 * Items are laid out top-down from the top edge of the parent: the first
 * item sits at the top and each following item is placed below the
 * previous one. Each item can be given a horizontal offset. The stack can
 * be aligned either to the left or the right edge of the parent.
 */
public class ActorStack {

    private final Group parent;
    private final boolean leftAligned;
    private final Array items = new Array();
    private final Map offsets = new HashMap();

    public ActorStack(Group parent, boolean leftAligned) {
        this.parent = parent;
        this.leftAligned = leftAligned;
    }

    public void add(Group item) {
        addWithOffset(item, 0f);
    }

    public void addWithOffset(Group item, float xOffset) {
        // Items are matched by identity, so adding the same group twice is a no-op and keeps its
        // first offset.
        if (items.contains(item, true)) return;
        items.add(item);
        parent.addActor(item);
        // Only positive offsets are stored; zero or negative leaves no entry and layout treats the
        // item as offset 0.
        if (xOffset > 0f) offsets.put(item, xOffset);
        layout();
    }

    // Insert right after a specific existing item; falls back to appending when the reference is absent.
    public void insertAfter(Group item, Group reference, float xOffset) {
        if (items.contains(item, true)) return;
        if (!items.contains(reference, true)) {
            add(item);
            return;
        }
        // The new item goes directly after the reference, pushing later items one slot down.
        int idx = items.indexOf(reference, true) + 1;
        items.insert(idx, item);
        parent.addActor(item);
        if (xOffset > 0f) offsets.put(item, xOffset);
        layout();
    }

    public void layout() {
        // Example: parent 200x100, right-aligned item 30x20 with offset 5 gets x = 192 - 5 - 30 =
        // 157 and y = 96 - 20 = 76.
        float w = parent.getWidth() - 8f;
        float curY = parent.getHeight() - 4f;
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            Group item = (Group) it.next();
            item.setY(curY - item.getHeight());
            float xOff = 0f;
            if (offsets.containsKey(item)) xOff = (float) offsets.get(item);
            if (leftAligned) {
                item.setX(8f + xOff);
            } else {
                item.setX(w - xOff - item.getWidth());
            }
            // Leaves an 8 px gap, so the next item's top edge is at 68 in the example.
            curY = item.getY() - 8f;
        }
    }

    /**
     * Re-adding puts each item at the end of the parent's children in stack order. Positions are
     * not recomputed.
     */
    public void moveToParent() {
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            Actor item = (Actor) it.next();
            item.remove();
            parent.addActor(item);
        }
    }

    /**
     * Removes the item from its parent even if it was never in the stack.
     */
    public void removeItem(Group item) {
        items.removeValue(item, true);
        item.remove();
        offsets.remove(item);
        layout();
    }
}
