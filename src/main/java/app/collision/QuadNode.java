/*
 * A node that divides its area into two halves rather than four. `allocateChildren` picks the
 * child type from the aspect ratio. A ratio of 4:1 or more either way gets `QuadNode` children, so
 * long strips keep halving. `split` then cuts across the longer side. `getQuadrant` returns 0 or 1
 * for the half an actor lies fully within, and -1 otherwise.
 */
package app.collision;

public class QuadNode extends BaseQuadNode {

	public boolean horizontal;

	// This is true if the children are BaseQuadNodes, false if they are QuadNodes.
	private boolean childrenAreBase;

	public QuadNode(int level, float x, float y, float width, float height) {
		super(level,x,y,width,height);
	}

	/**
	 * Returns -1 when the node is unsplit or when the actor straddles or touches the midline, so
	 * such actors stay at this node.
	 */
	@Override
	protected int getQuadrant(GameActor actor) {

		int q = -1;
		//If there are no children, we can't get a quadrant
		if (!isSplit) {
			return q;
		}

		if (horizontal) {
			float hX = bounds.x+bounds.width/2;
			if (actor.getRight() < hX) {
				q = 0;
			} else if (actor.getLeft() > hX) {
				q = 1;
			}
		} else {
			float vY = bounds.y + bounds.height/2;
			if (actor.getTop() < vY) {
				q = 0;
			} else if (actor.getBottom() > vY) {
				q = 1;
			}
		}

		return q;
	}

	/**
	 * Example: 800x100 gives ratio 8, so the children are 400x100 `QuadNode`s. Their ratio is
	 * exactly 4, so they split into `QuadNode`s again.
	 */
	@Override
	protected void allocateChildren() {

		// If the aspect ratio is too extreme we will use QuadNode children
		float ar = bounds.width / bounds.height;
		if (ar >= 4 || ar <= 0.25) {
			children = new QuadNode[2];
			childrenAreBase = false;
		} else {
			children = new BaseQuadNode[2];
			childrenAreBase = true;
		}

	}

	/**
	 * Needs the `children` array from `allocateChildren`. Existing children are kept, so repeated
	 * calls only set `isSplit`.
	 */
	@Override
	protected void split() {

		if (children[0] == null) {
			if (!childrenAreBase) {
				if (bounds.width > bounds.height) {
					// Records the cut direction that `getQuadrant` later uses to choose a half.
					horizontal = true;
					children[0] = new QuadNode(level + 1, bounds.x, bounds.y, bounds.width / 2, bounds.height);
					children[1] = new QuadNode(level + 1, bounds.x + bounds.width / 2, bounds.y, bounds.width / 2, bounds.height);
				} else {
					horizontal = false;
					children[0] = new QuadNode(level + 1, bounds.x, bounds.y, bounds.width, bounds.height / 2);
					children[1] = new QuadNode(level + 1, bounds.x, bounds.y + bounds.height / 2, bounds.width, bounds.height / 2);
				}
			} else {
				if (bounds.width > bounds.height) {
					children[0] = new BaseQuadNode(level + 1, bounds.x, bounds.y, bounds.width / 2, bounds.height);
					children[1] = new BaseQuadNode(level + 1, bounds.x + bounds.width / 2, bounds.y, bounds.width / 2, bounds.height);
				} else {
					children[0] = new BaseQuadNode(level + 1, bounds.x, bounds.y, bounds.width, bounds.height / 2);
					children[1] = new BaseQuadNode(level + 1, bounds.x, bounds.y + bounds.height / 2, bounds.width, bounds.height / 2);
				}

			}
		}
		isSplit = true;
	}

}
