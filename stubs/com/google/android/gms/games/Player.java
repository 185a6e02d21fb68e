// Stand-in for Play Games Services v2 (com.google.android.gms.games.Player): the SDK is not served.
package com.google.android.gms.games;

import android.net.Uri;

/** The local player of the stand-in: a plain profile with a name and no picture. */
public class Player {
    private final String displayName;

    Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return null;
    }
}
