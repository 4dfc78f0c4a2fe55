/*
 * Shows a push-notifications dialog that is set non-cancelable, so its two buttons are the
 * intended way to close it. Both buttons record through PushSettingsManager that the popup was
 * seen, and the settings button also opens PushNotificationsActivity.
 */
package com.calranor.uihelpers;

import android.content.Context;
import android.content.Intent;

import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.managers.PushSettingsManager;
import com.calranor.pushnotifications.PushNotificationsActivity;
import com.calranor.vvm.R;

public class PushNotificationsDialogHelper {

    public static void showDialog(Context context) {
        RoundedDialog dialog = new RoundedDialog(context)
                .setTitle(R.string.push_notifications_dialog_title)
                .setMessage(R.string.push_notifications_dialog_message)
                .setPositiveButton(R.string.settings, view -> {
                    // The seen flag is stored before the settings screen opens, so it is set even
                    // if the user then leaves that screen without changes.
                    PushSettingsManager.getInstance(context).setHasSeenPushPopup(true);
                    context.startActivity(new Intent(context, PushNotificationsActivity.class));
                })
                .setNeutralButton(R.string.ok, view -> PushSettingsManager.getInstance(context).setHasSeenPushPopup(true))
                .setCancelable(false);

        dialog.show();
        dialog.setTransparentBackground(true);
    }
}
