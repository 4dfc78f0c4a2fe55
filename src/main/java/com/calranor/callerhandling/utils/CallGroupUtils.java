/*
 * Sends a call group on/off change to the server through CallGroupManager, reusing the call method
 * and order stored in the default preferences, and records the new flag locally only once the
 * server accepts it.
 */
package com.calranor.callerhandling.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.widget.Toast;

import com.calranor.dashboard.api.GroupNumberState;
import com.calranor.managers.CallGroupManager;
import com.calranor.vvm.R;

public class CallGroupUtils {

    public static void updateSettings(final Context context, final boolean enabled) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        String callMethod = preferences.getString("callMethod", "simultaneously");
        String orderBy = preferences.getString("orderBy", "");

        // The second argument is an empty string; callMethod falls back to "simultaneously" and
        // orderBy to an empty string when nothing is stored.
        GroupNumberState groupNumberState = new GroupNumberState(enabled, "", callMethod, orderBy);

        CallGroupManager.getInstance(context).updateSettings(groupNumberState, new CallGroupManager.OnUpdateSettingsListener() {
            @Override
            public void onSuccessfulResponse() {
                // Written only in the success callback, so a rejected or failed request leaves the
                // stored "callGroupActive" flag unchanged.
                editor.putBoolean("callGroupActive", enabled).apply();
                Toast.makeText(context, context.getString(R.string.call_group_disabled_ivr), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUnsuccessfulResponse() {

            }

            @Override
            public void onFailure() {

            }
        });
    }
}
