package omid.util;

import android.view.View;

public abstract class ViewUtils {
	/**
	 * A view counts as visible when it and all its ancestors are shown and it is not fully
	 * transparent.
	 */
	public static boolean isVisibleView(View view) {
		return view.isShown() && view.getAlpha() > 0f;
	}

	public static float getElevation(View view) {
		return view.getElevation();
	}
}
