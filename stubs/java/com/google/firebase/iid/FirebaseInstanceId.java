// Stand-in for FirebaseInstanceId of the Firebase Instance ID SDK (firebase-iid), which no
// registry here serves: the registration token is a random UUID made the first time it is asked
// for and kept in the app's SharedPreferences, so it stays the same for the life of the install
// (until the app data is cleared), as the real token does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.calranor.dashboard.application.BaseApplication;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES_NAME = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences preferences = BaseApplication.getContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        // The SDK's getToken can return null while the token is still being made; this stub never
        // returns null, because it makes the token right here.
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
