/*
 * Decides whether diverting a call needs a confirmation first. It reads two flags from the default
 * shared preferences. Only when both are true does it show a dialog whose OK button performs the
 * divert; otherwise it calls attemptToDivertCall at once with the same number and caller.
 */
package com.calranor.uihelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.view.View;

import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.activities.main.DivertCallCallback;
import com.calranor.vvm.R;

public class ChooseRedirectDialogHelper {

    public static void showChooseRedirect(DivertCallCallback callback, Context context, PhoneNumber number, String caller) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys read as false, so if either flag was never stored the divert happens
        // without a dialog.
        boolean diversionConfirmed = preferences.getBoolean("diversion_confirmed", false);
        boolean canTransfer = preferences.getBoolean("can_transfer", false);
        if (diversionConfirmed && canTransfer) {
            // Cancel is given no listener, so choosing it never reaches the callback; only OK
            // diverts.
            RoundedDialog chooseDialog =
                    new RoundedDialog(context)
                            .setTitle(R.string.confirm_diversion)
                            .setMessage(R.string.confirm_diversion_or_return)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callback.attemptToDivertCall(number, caller);
                                }
                            })
                            .setNeutralButton(R.string.cancel, null);

            chooseDialog.setTransparentBackground(true);
            chooseDialog.show();
        } else {
            callback.attemptToDivertCall(number, caller);
        }
    }
}
