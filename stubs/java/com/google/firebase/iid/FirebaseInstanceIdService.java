// Stand-in for FirebaseInstanceIdService of the Firebase Instance ID SDK (firebase-iid), which no
// registry here serves: a Service whose onTokenRefresh() subclasses override to send the token
// from FirebaseInstanceId to their backend. Nothing binds to it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * No code here calls onTokenRefresh, even when FirebaseInstanceId makes a new token, whereas the
 * SDK calls it for each new token.
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the registration token has been made or changed.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
