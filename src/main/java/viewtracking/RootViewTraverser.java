/*
 * Visits the distinct root views of the tracked views that are currently visible, lowest elevation
 * first. Each root goes to the visitor together with the wrapped delegate traverser, which the
 * visitor can use to descend further. getViewInfo reports zero bounds plus device info, not any
 * view's bounds. The view and skipInvisible arguments to traverse are ignored.
 */
package viewtracking;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import session.TrackedView;

import org.json.JSONObject;

import omid.util.DeviceInfo;
import omid.util.JsonUtils;
import omid.util.ViewUtils;
import registry.ViewTracker;

/**
 * A traverser that iterates over the root views of all tracked, visible views.
 * The order of traversal is by increasing elevation.
 */
public class RootViewTraverser implements ViewTraverser {

    public RootViewTraverser(ViewTraverser mViewTraverser) {
        delegate = mViewTraverser;
    }

    @Override
    public JSONObject getViewInfo(View view) {
        JSONObject mJObj = JsonUtils.createBounds(0, 0, 0, 0);
        JsonUtils.putInfo(mJObj, DeviceInfo.get());
        return mJObj;
    }

    @Override
    public void traverse(View view, JSONObject viewInfo, ViewTraverser.ViewVisitor visitor,
                         boolean skipInvisible, boolean performAdditionalChecks) {
        for (View v : (ArrayList<View>) getRootViews()) {
            // performAdditionalChecks is passed in the visitor's hasWindowFocus slot.
            visitor.visit(v, delegate, viewInfo, performAdditionalChecks);
        }
    }

    ArrayList getRootViews() {
        ArrayList resultNodes = new ArrayList();
        ViewTracker mTracker = ViewTracker.current();
        if (mTracker == null) {
            // With no active tracker the list is empty, so traverse visits nothing.
            return resultNodes;
        }
        Collection trackedViews = mTracker.trackedViews();
        // An identity map removes duplicate roots by reference, since several tracked views may
        // share one root. It is presized to the tracked count.
        IdentityHashMap nodeMap = new IdentityHashMap(trackedViews.size() * 2 + 3);
        for (TrackedView trackedView : (Collection<TrackedView>) trackedViews) {
            View curView = trackedView.getView();
            if (curView != null && ViewUtils.isVisibleView(curView)) {
                View rootView = curView.getRootView();
                if (rootView != null && !nodeMap.containsKey(rootView)) {
                    nodeMap.put(rootView, rootView);
                    float viewElevation = ViewUtils.getElevation(rootView);
                    // keep the list sorted by increasing elevation
                    int insertIndex = resultNodes.size();
                    // This is an insertion step that moves back past roots with strictly higher
                    // elevation, so equal elevations keep the order they were found in. For
                    // example, with elevations [0, 4] and a new root at 2, the index starts at 2
                    // and drops to 1, giving [0, 2, 4].
                    while (insertIndex > 0 && ViewUtils.getElevation((View) resultNodes.get(insertIndex - 1)) > viewElevation) {
                        insertIndex--;
                    }
                    resultNodes.add(insertIndex, rootView);
                }
            }
        }
        return resultNodes;
    }

    private final ViewTraverser delegate;
}
