// Stand-in for Play Games Services v2 (com.google.android.gms.games.PlayGamesSdk): the SDK is not served.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static void initialize(Context context) {
        PlayGames.getGamesSignInClient(context);
    }
}
