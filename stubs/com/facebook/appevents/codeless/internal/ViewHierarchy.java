// Stands in for the Facebook SDK's com.facebook.appevents.codeless.internal.ViewHierarchy (not
// served here): only the text of a view that the SDK copies read.
package com.facebook.appevents.codeless.internal;

import android.view.View;
import android.widget.TextView;

public final class ViewHierarchy {
    private ViewHierarchy() {
    }

    /** The text a TextView shows, or "" for any other view or no text. */
    public static String getTextOfView(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text == null ? "" : text.toString();
        }
        return "";
    }
}
