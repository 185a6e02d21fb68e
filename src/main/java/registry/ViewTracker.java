package registry;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import session.TrackedView;

/**
 * Holds the views being tracked. The tracker created last is the current one.
 */
public class ViewTracker {
    private static ViewTracker current;

    private final Collection<TrackedView> trackedViews = new ArrayList<>();

    public ViewTracker() {
        current = this;
    }

    /** The tracker created last, or null before any. */
    public static ViewTracker current() {
        return current;
    }

    public void track(View view) {
        trackedViews.add(new TrackedView(view));
    }

    public Collection<TrackedView> trackedViews() {
        return Collections.unmodifiableCollection(trackedViews);
    }
}
