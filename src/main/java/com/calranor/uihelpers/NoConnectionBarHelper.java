/*
 * Shows a no-connection bar on activities that implement NoConnectionBarToolbar and hides it again
 * after five seconds. One static Handler serves all calls: each new show cancels the pending hide
 * before scheduling a new one, so repeated shows restart the five seconds rather than stacking
 * timers. Activities that lack the interface only get a log entry.
 */
package com.calranor.uihelpers;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.NoConnectionBarToolbar;

public class NoConnectionBarHelper {

    /**
     * Delay in milliseconds before the bar hides itself.
     */
    private static final int NO_CONNECTION_BAR_DURATION = 5000;

    private static Handler handler;

    private static void showNoConnectionBar(final View noConnectionBar) {
        if (noConnectionBar == null) {
            return;
        }

        if (handler != null ) {
            // Passing null removes every pending callback on the shared handler, including a hide
            // scheduled earlier for a different bar.
            handler.removeCallbacksAndMessages(null);
        } else {
            // Created on first use; new Handler() binds to the calling thread's Looper, so the
            // first show must run on a thread that has one, such as the main thread.
            handler = new Handler();
        }

        noConnectionBar.setVisibility(View.VISIBLE);

        handler.postDelayed(() -> hideNoConnectionBar(noConnectionBar), NO_CONNECTION_BAR_DURATION);

    }

    private static void hideNoConnectionBar(View noConnectionBar) {
        if (noConnectionBar != null) {
            noConnectionBar.setVisibility(View.GONE);
        }
    }

    public static void showNoConnectionBar(Activity activity) {
        if (activity == null) {
            return;
        }

        // Nothing is shown while the connection state is OK.
        if (NetworkUtils.getConnectionState(activity, false) == NetworkUtils.CONNECTION_STATE_OK) {
            return;
        }

        if (activity instanceof NoConnectionBarToolbar) {
            showNoConnectionBar(((NoConnectionBarToolbar) activity).getNoConnectionBar());
        } else {
            AppUtils.log(activity, "Activity " + activity + " is not an instance of NoConnectionBarToolbar");
        }
    }

    public static void hideNoConnectionBar(Activity activity) {
        if (activity == null) {
            return;
        }

        if (activity instanceof NoConnectionBarToolbar) {
            // The pending timed hide is not cancelled here; it still runs later and sets the bar
            // to GONE again.
            hideNoConnectionBar(((NoConnectionBarToolbar) activity).getNoConnectionBar());
        } else {
            AppUtils.log(activity, "Activity " + activity + " is not an instance of NoConnectionBarToolbar");
        }
    }
}
