// Stand-in for Play Games Services v2 (com.google.android.gms.games.GamesSignInClient): the SDK is not served.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Signing in succeeds locally, at once, as a plain local player. */
public class GamesSignInClient {
    private Player player;

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(player != null));
    }

    public Task<AuthenticationResult> signIn() {
        if (player == null)
            player = new Player("Player");
        return Tasks.forResult(new AuthenticationResult(true));
    }

    Player getPlayer() {
        return player;
    }
}
