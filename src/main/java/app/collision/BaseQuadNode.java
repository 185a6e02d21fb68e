package app.collision;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

/**
 * Quadtree node over actors' bounding boxes. A node keeps its actors until it holds more than
 * MAX_OBJECTS; it then splits into four quarters and passes down every actor that lies wholly
 * inside one of them. Actors that straddle a dividing line stay in the node.
 */
public class BaseQuadNode {

    private static final int MAX_OBJECTS = 8;
    private static final int MAX_LEVELS = 6;

    protected final int level;
    protected final Rectangle bounds;
    protected BaseQuadNode[] children;
    protected boolean isSplit;
    private final Array objects = new Array();

    public BaseQuadNode(int level, float x, float y, float width, float height) {
        this.level = level;
        this.bounds = new Rectangle(x, y, width, height);
    }

    /**
     * Index of the child that wholly holds the actor: 0 lower left, 1 lower right, 2 upper left,
     * 3 upper right; -1 if the node is not split or the actor straddles a midline.
     */
    protected int getQuadrant(GameActor actor) {
        if (!isSplit) return -1;
        float midX = bounds.x + bounds.width / 2;
        float midY = bounds.y + bounds.height / 2;
        int col;
        if (actor.getRight() < midX) col = 0;
        else if (actor.getLeft() > midX) col = 1;
        else return -1;
        if (actor.getTop() < midY) return col;
        if (actor.getBottom() > midY) return col + 2;
        return -1;
    }

    protected void allocateChildren() {
        children = new BaseQuadNode[4];
    }

    protected void split() {
        if (children[0] == null) {
            float w = bounds.width / 2, h = bounds.height / 2;
            children[0] = new BaseQuadNode(level + 1, bounds.x, bounds.y, w, h);
            children[1] = new BaseQuadNode(level + 1, bounds.x + w, bounds.y, w, h);
            children[2] = new BaseQuadNode(level + 1, bounds.x, bounds.y + h, w, h);
            children[3] = new BaseQuadNode(level + 1, bounds.x + w, bounds.y + h, w, h);
        }
        isSplit = true;
    }

    public void insert(GameActor actor) {
        int q = getQuadrant(actor);
        if (q != -1) {
            children[q].insert(actor);
            return;
        }
        objects.add(actor);
        if (!isSplit && objects.size > MAX_OBJECTS && level < MAX_LEVELS) {
            if (children == null) allocateChildren();
            split();
            for (int i = objects.size - 1; i >= 0; i--) {
                GameActor a = (GameActor) objects.get(i);
                int cq = getQuadrant(a);
                if (cq != -1) {
                    objects.removeIndex(i);
                    children[cq].insert(a);
                }
            }
        }
    }

    /**
     * Adds to out the actors that may touch the given one: those of this node and of the child
     * that holds it, or of every child when it straddles a midline.
     */
    public Array retrieve(Array out, GameActor actor) {
        if (isSplit) {
            int q = getQuadrant(actor);
            if (q != -1) children[q].retrieve(out, actor);
            else for (BaseQuadNode child : children) child.retrieve(out, actor);
        }
        out.addAll(objects);
        return out;
    }

    /** Empties the node and its children; the children are kept for the next split. */
    public void clear() {
        objects.clear();
        if (children != null) {
            for (BaseQuadNode child : children) {
                if (child != null) child.clear();
            }
        }
        isSplit = false;
    }
}
