/*
 * Checks that RootViewTraverser, given a ViewGroupTraverser, walks the views of the activity
 * window and visits siblings by ascending z, going into a group's children. The visitor records
 * tags and hands each view back to the traverser.
 */
package viewtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import registry.ViewTracker;

@RunWith(RobolectricTestRunner.class)
public class RootViewTraverserTest {
    /**
     * Tags starting with "group" get a FrameLayout so they can hold children; every other tag gets
     * a plain View.
     */
    private static View child(FrameLayout parent, String tag, float z) {
        View view = tag.startsWith("group") ? new FrameLayout(parent.getContext()) : new View(parent.getContext());
        view.setTag(tag);
        view.setZ(z);
        parent.addView(view);
        return view;
    }

    @Test
    public void walksTheTrackedViewTreeInZOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        View top = child(content, "top", 2f);
        child(content, "bottom", 0f);
        FrameLayout group = (FrameLayout) child(content, "group", 1f);
        child(group, "inner", 0f);
        new ViewTracker().track(top);

        List<Object> visited = new ArrayList<>();
        RootViewTraverser roots = new RootViewTraverser(new ViewGroupTraverser());
        JSONObject rootInfo = roots.getViewInfo(null);
        assertTrue(rootInfo.getJSONObject("deviceInfo").has("deviceType"));
        roots.traverse(null, rootInfo, new ViewTraverser.ViewVisitor() {
            @Override
            public void visit(View view, ViewTraverser traverser, JSONObject viewInfo, boolean hasWindowFocus) {
                // Untagged views, such as the content FrameLayout, are left out, so only the four
                // tagged views are recorded.
                if (view.getTag() != null) {
                    visited.add(view.getTag());
                }
                // The visitor does the recursion itself, passing each view back with that view's
                // own info.
                traverser.traverse(view, traverser.getViewInfo(view), this, true, hasWindowFocus);
            }
        }, false, true);
        // Added as top (z 2), bottom (0), group (1), the siblings come out as bottom, group, top,
        // with inner right after group.
        assertEquals(List.of("bottom", "group", "inner", "top"), visited);
    }
}
