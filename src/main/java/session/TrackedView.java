package session;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A view being tracked. The view is held weakly, so tracking does not keep it alive.
 */
public class TrackedView {
    private final WeakReference<View> view;

    public TrackedView(View view) {
        this.view = new WeakReference<>(view);
    }

    /** The view, or null once it has been collected. */
    public View getView() {
        return view.get();
    }
}
