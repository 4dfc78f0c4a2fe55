// Stand-in for FirebaseMessagingService of the Firebase Cloud Messaging SDK (firebase-messaging),
// which no registry here serves: a Service whose onMessageReceived(RemoteMessage) subclasses
// override. Whoever plays the push host (a test, or the code that starts the app) builds a
// RemoteMessage and hands it to onMessageReceived, as the FCM client would. Nothing binds to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK calls onMessageReceived on a background thread; here it runs on the thread of whoever
 * calls it.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called with each data message pushed to this device.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
