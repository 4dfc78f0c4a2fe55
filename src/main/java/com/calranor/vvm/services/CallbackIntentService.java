package com.calranor.vvm.services;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.NotificationHelper;

/**
 * Opens the dialer for the notification's caller (the last saved one when the intent names none)
 * and removes the notification that started it.
 */
public class CallbackIntentService extends IntentService {

    public CallbackIntentService() {
        super("CallbackIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String tag = intent.getStringExtra("notificationTag");
        // Cancels using the tag from the intent together with the fixed voicemail notification id,
        // which has to match the id the notification was posted with.
        NotificationHelper.getInstance(this).cancel(tag, NotificationHelper.GCM_RECEIVED_DEFAULT_NOTIFICATION_ID);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String from = intent.getStringExtra("fromPhoneNumber");
        if (from == null) from = prefs.getString("fromPhoneNumber", "");

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A "+" is always prepended, so the saved number is expected without one; an empty
        // preference gives "tel:+".
        callIntent.setData(Uri.parse("tel:+" + from));
        try {
            getApplicationContext().startActivity(callIntent);
        } catch (ActivityNotFoundException exception) {
            AppUtils.log(this, "No phone activity");
        }
        NotificationHelper.hideNotificationShade(getApplicationContext());
    }

}
