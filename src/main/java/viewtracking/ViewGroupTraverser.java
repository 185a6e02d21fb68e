/*
 * Traverses one level of a view hierarchy. traverse visits each direct child of a ViewGroup and
 * passes itself along, so the visitor can recurse. Children are visited either in child index
 * order or grouped by ascending Z. Views that are not ViewGroups are skipped. getViewInfo returns
 * a view's on-screen bounds as JSON using one reused location array, so concurrent calls on one
 * instance would overwrite each other's coordinates.
 */
package viewtracking;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import omid.util.JsonUtils;

/**
 * Traverses a ViewGroup's children.
 */

public class ViewGroupTraverser implements ViewTraverser {

    /**
     * A scratch buffer that getLocationOnScreen fills with x at index 0 and y at index 1.
     */
    private final int[] location = new int[2];

    /**
     * Traverses the ViewGroup's children in their child index order.
     */
    private void traverseChildren(ViewGroup viewGroup, JSONObject appState, ViewVisitor visitor,
                                  boolean isViewAttached) {
        int index = 0;
        // The child count is read again on every pass, not cached.
        while (index < viewGroup.getChildCount()) {
            View child = viewGroup.getChildAt(index);
            visitor.visit(child, this, appState, isViewAttached);
            ++index;
        }
    }

    /**
     * Traverses the ViewGroup's children ordered by increasing Z.
     */
    private void traverseSorted(ViewGroup viewGroup, JSONObject appState, ViewVisitor visitor,
                                boolean isViewAttached) {
        // Children are bucketed by exact Z value, and each bucket keeps index order. For example,
        // Z values [2, 0, 2] for children a, b and c give buckets {0:[b], 2:[a, c]}, which are
        // visited as b, a, c.
        HashMap<Float, ArrayList<View>> sortedChildren = new HashMap();
        int index = 0;
        while (index < viewGroup.getChildCount()) {
            View child = viewGroup.getChildAt(index);
            // The float Z is autoboxed to a Float key, so equal Z values share one bucket.
            ArrayList<View> children = sortedChildren.get(child.getZ());
            if (children == null) {
                children = new ArrayList();
                sortedChildren.put(child.getZ(), children);
            }
            children.add(child);
            ++index;
        }
        ArrayList<Float> orderZ = new ArrayList(sortedChildren.keySet());
        // Sorting the keys ascending visits the lowest Z first.
        Collections.sort(orderZ);
        Iterator iterator = orderZ.iterator();
        while (iterator.hasNext()) {
            Iterator iterator2 = ((ArrayList) sortedChildren.get((Float) iterator.next())).iterator();
            while (iterator2.hasNext()) {
                visitor.visit((View) iterator2.next(), this, appState, isViewAttached);
            }
        }
    }

    @Override
    public JSONObject getViewInfo(View view) {
        if (view == null) {
            // A null view yields zero bounds instead of failing.
            return JsonUtils.createBounds(0, 0, 0, 0);
        }

        int width = view.getWidth();
        int height = view.getHeight();

        // Fills location with the view's top-left corner in screen coordinates.
        view.getLocationOnScreen(location);

        return JsonUtils.createBounds(location[0], location[1], width, height);
    }

    @Override
    public void traverse(View view, JSONObject viewState, ViewTraverser.ViewVisitor visitor,
                         boolean sorted, boolean isViewAttached) {
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        // In this implementation the fourth argument chooses Z order when true.
        if (sorted) {
            traverseSorted(viewGroup, viewState, visitor, isViewAttached);
        } else {
            traverseChildren(viewGroup, viewState, visitor, isViewAttached);
        }
    }
}
