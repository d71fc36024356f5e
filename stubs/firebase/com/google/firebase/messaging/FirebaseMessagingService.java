/*
 * Stand-in for FCM's FirebaseMessagingService (not served here): the service the app extends, with the
 * callbacks FCM makes (a message, dropped messages, a new registration token). The stand-in FCM never
 * calls them; a test does. Not part of the app.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onDeletedMessages() {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
