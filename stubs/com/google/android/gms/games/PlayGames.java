// Stand-in for Play Games Services v2 (com.google.android.gms.games.PlayGames): the SDK is not served.
package com.google.android.gms.games;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One sign-in and one snapshot store per application, kept in memory for as long as the
 * application lives.
 */
public class PlayGames {
    private static final Map<Context, GamesSignInClient> signInClients = new WeakHashMap<>();
    private static final Map<Context, SnapshotsClient> snapshotsClients = new WeakHashMap<>();

    public static synchronized GamesSignInClient getGamesSignInClient(Context context) {
        Context app = context.getApplicationContext();
        GamesSignInClient client = signInClients.get(app);
        if (client == null) {
            client = new GamesSignInClient();
            signInClients.put(app, client);
        }
        return client;
    }

    public static synchronized SnapshotsClient getSnapshotsClient(Context context) {
        Context app = context.getApplicationContext();
        SnapshotsClient client = snapshotsClients.get(app);
        if (client == null) {
            client = new SnapshotsClient(getGamesSignInClient(context));
            snapshotsClients.put(app, client);
        }
        return client;
    }
}
