/*
 * Runs two checks on backend responses: checkVersion hands the response to VersionManager and
 * turns its callbacks into update dialogs, and handleStatusCodes maps an unsuccessful status to a
 * forgotten auth token, a logout or a toast. The required-update dialog is tracked through the
 * static sRequiredDialogShownOn field. rememberRequiredDialog sets it, and a lifecycle callback
 * clears it once that screen pauses, so a screen gets one such dialog per stay in front.
 */
package com.calranor.dashboard.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.managers.VersionManager;
import com.calranor.uihelpers.VersionDialogHelper;
import com.calranor.vvm.R;

import retrofit2.Response;

/**
 * Shared handling of backend responses: the version headers every response carries, and the
 * error status codes a caller does not handle itself.
 */
public class APIResponse {

    /**
     * The screen that shows the required-update dialog; it gets no second one (the dialog is not
     * cancelable) until it has been left, e.g. for the store by the dialog's "Update".
     */
    private static Activity sRequiredDialogShownOn;

    private APIResponse() {
    }

    /**
     * Reads Newer-App-Required / Newer-App-Available through VersionManager and shows the matching
     * update dialog. An optional version is announced once; a required one on every screen that
     * gets a response, once while that screen stays in front.
     * The dialog needs an activity: the given context if it is one, else the resumed screen.
     */
    public static void checkVersion(Response response, Context context) {
        // Without a response there are no headers to read, so no dialog is shown.
        if (response == null) {
            return;
        }

        // Chosen once before any callback runs, so every callback below uses the same screen; it
        // can be null, which each callback checks.
        final Activity activity = context instanceof Activity ? (Activity) context : BaseApplication.getCurrentActivity();

        try {
            VersionManager.getInstance(BaseApplication.getContext()).checkVersionFromWebResponse(response, new VersionManager.NewVersionListener() {
                @Override
                public void onNewVersionAvailable(VersionManager.Version versionInfo) {
                    // Skipped for a null or finishing screen, where a dialog cannot be attached.
                    if (activity != null && !activity.isFinishing()) {
                        VersionDialogHelper.showAvailableVersionDialog(activity);
                    }
                }

                @Override
                public void onNoVersionChange() {
                }

                @Override
                public void onVersionError(String message) {
                    AppUtils.log("APIResponse", message);
                }

                @Override
                public void onNewVersionRequired(VersionManager.Version newVersionRequired) {
                    // The identity check against sRequiredDialogShownOn keeps a screen that
                    // already shows the non-cancelable dialog from getting another one on each
                    // later response.
                    if (activity != null && !activity.isFinishing() && activity != sRequiredDialogShownOn) {
                        // Remembered before the dialog is shown, so the screen counts as having it
                        // from this point on.
                        rememberRequiredDialog(activity);
                        VersionDialogHelper.showRequiredVersionDialog(activity);
                    }
                }
            });
        } catch (RuntimeException e) {
            // A malformed version header cannot be compared.
            Crashlytics.logException(e);
        }
    }

    private static void rememberRequiredDialog(final Activity activity) {
        sRequiredDialogShownOn = activity;
        final Application application = activity.getApplication();
        // One listener per remembered screen, registered on the application because the
        // application reports the lifecycle events of all activities.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity paused) {
                if (paused == activity) {
                    // Cleared only if no other screen has been remembered since, so a newer
                    // screen's record survives this one pausing.
                    if (sRequiredDialogShownOn == activity) sRequiredDialogShownOn = null;
                    // Unregistered on the first pause of that screen, so each listener covers a
                    // single stay in front and listeners do not pile up.
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override public void onActivityCreated(Activity a, Bundle state) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    /**
     * For an unsuccessful response: 401 means the server no longer accepts the token the request
     * carried, so it is forgotten, and when it is the current number's that number is logged out;
     * the server error codes get their own message and any other error a general one. Call on the
     * main thread.
     */
    public static void handleStatusCodes(Context context, Response response) {
        if (response == null) {
            return;
        }

        int code = response.code();
        AppUtils.log("APIResponse", "Unsuccessful response: " + code);

        switch (code) {
            case 401:
                // The token the refused request carried; it can be another stored number's.
                String authToken = response.raw().request().header("Auth-Token");
                // A request sent without a token had none refused, so nothing is forgotten.
                if (authToken != null && !authToken.isEmpty()) {
                    // Decided before the delete, so removing the token cannot change whether the
                    // current number is logged out.
                    boolean current = authToken.equals(BaseApplication.getAuthTokenForCurrentNumber());
                    // The refused token is deleted whichever stored number it belongs to; only the
                    // current number's token also leads to the logout below.
                    BaseApplication.getAuthTokensDatabase().deleteAuthToken(authToken);
                    if (current) {
                        BaseApplication.logOut(true, true, false);
                    }
                }
                break;
            case 500:
                ToastUtils.showToast(R.string.server_error);
                break;
            case 503:
                ToastUtils.showToast(R.string.service_unavailable);
                break;
            case 504:
                ToastUtils.showToast(R.string.gateway_timeout);
                break;
            default:
                // Any other 4xx or 5xx code, for example 404 or 502, gets the general message;
                // codes below 400 pass through without one.
                if (code >= 400) {
                    ToastUtils.showToast(R.string.error_occurred_try_again);
                }
        }
    }
}
