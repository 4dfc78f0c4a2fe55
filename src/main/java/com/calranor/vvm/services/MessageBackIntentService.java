package com.calranor.vvm.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calranor.dashboard.utils.NotificationHelper;

/**
 * Handles the reply action on a notification: it cancels that notification and opens the SMS app
 * addressed to the notification's sender (the last stored one when the intent names none).
 */
public class MessageBackIntentService extends IntentService {

    public MessageBackIntentService() {
        super("MessageBackIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String notificationTag = intent.getStringExtra("notificationTag");
            // Cancels by tag plus the fixed voicemail notification id, so this must match the id
            // used when the notification was posted.
            NotificationHelper.getInstance(this).cancel(notificationTag, NotificationHelper.GCM_RECEIVED_DEFAULT_NOTIFICATION_ID);
            //print received extras
            Bundle extras = intent.getExtras();
            // Throws if the intent has no extras or an extra is null; the catch below swallows it,
            // so the SMS app would not open.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                Log.d("l", String.format("%s %s (%s)", key,
                        value.toString(), value.getClass().getName()));
            }
            //get phone number attribute
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // With no stored number this becomes "sms:+" with an empty recipient.
            String number = intent.getStringExtra("fromPhoneNumber");
            if (number == null) number = mPrefs.getString("fromPhoneNumber", "");
            //start native messaging app
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "+" + number, null));
            // Needed because the activity is started from a service context, which has no task of
            // its own.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(sendIntent);
            //hide notification shade
            NotificationHelper.hideNotificationShade(getApplicationContext());
        } catch (Exception ex) {
        }
    }
}
