/*
 * Builds two update prompts on RoundedDialog. The required-update dialog is non-cancelable and
 * offers only opening the store page or quitting. The available-update dialog can be closed with a
 * not-now button that does nothing. An exception while building or showing either dialog is sent
 * to Crashlytics instead of propagating to the caller.
 */
package com.calranor.uihelpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.vvm.R;

public class VersionDialogHelper {

    public static void showRequiredVersionDialog(Context context) {
        try {
            RoundedDialog dialog =
                new RoundedDialog(context)
                    .setButtonsColorRes(R.color.dialog_button_text_color_dark)
                    .setTitle(R.string.app_update_required)
                    .setMessage(R.string.app_update_required_message)
                    .setPositiveButton(R.string.update, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This click runs after the method has returned, so an exception from
                            // startActivity here is not caught by the surrounding try.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calranor.vvm.fullrate"));
                            context.startActivity(intent);
                        }
                    })
                    .setNeutralButton(R.string.quit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ends the whole process with status 1 at once, without the normal
                            // activity shutdown.
                            System.exit(1);
                        }
                    }).setCancelable(false);

            // Outside taps are also set not to cancel, which leaves the two buttons as the way
            // out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setTransparentBackground(true);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    public static void showAvailableVersionDialog(Context context) {
        try {
            RoundedDialog dialog =
                new RoundedDialog(context)
                    .setButtonsColorRes(R.color.dialog_button_text_color_dark)
                    .setTitle(R.string.app_update_available)
                    .setMessage(R.string.app_update_available_message)
                    .setPositiveButton(R.string.update, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same store link as the required dialog; as there, this click runs
                            // outside the try block.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calranor.vvm.fullrate"));
                            context.startActivity(intent);
                        }
                    })
                    .setNeutralButton(R.string.not_now, new View.OnClickListener() {
                        // Not-now takes no action, so the prompt can appear again whenever this
                        // method is called.
                        @Override
                        public void onClick(View v) {
                        // Do nothing
                        }
                    });

            dialog.show();
            dialog.setTransparentBackground(true);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }
}
