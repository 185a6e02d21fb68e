// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService): not served as a jar.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service a push message is handed to; the stand-in receives no pushes of its own. */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
