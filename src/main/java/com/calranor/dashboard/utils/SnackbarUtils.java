/*
 * Builds styled snackbars and runs an undoable delete of voicemails. Each call to
 * showVoicemailDeletedSnackbar adds a message id to the set held by BaseApplication, then shows or
 * updates one shared snackbar kept in sSnackbar, which has an undo action. The shared callback
 * decides what happens on dismissal. Undo clears the set and asks listeners to reload from the
 * database, while any other dismissal sends the queued ids to VoicemailManager for deletion. The
 * id set and sSnackbar are static state shared by all of these calls.
 */
package com.calranor.dashboard.utils;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.managers.VoicemailManager;
import com.calranor.vvm.R;
import com.calranor.vvm.api.Message;
import com.calranor.vvm.db.VoicemailsDatabase;

import java.util.ArrayList;
import java.util.Set;

public class SnackbarUtils {

    private SnackbarUtils() {
    }

    /**
     * Holds the snackbar that currently shows the delete count, or null once it has been
     * dismissed; it decides whether a new delete updates that snackbar or creates a new one.
     */
    private static Snackbar sSnackbar;

    /**
     * One callback instance is shared by every delete snackbar, so it can be removed and added
     * again by identity.
     */
    private static BaseTransientBottomBar.BaseCallback<Snackbar> callback = new BaseTransientBottomBar.BaseCallback<Snackbar>() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);
            AppUtils.log(this, "Snackbar onDismissed(), event: " + event);
            // Clearing the reference first makes the next delete build a fresh snackbar.
            setSnackbar(null);
            Set<String> idsToBeDeleted = BaseApplication.getIdsToBeDeleted();
            // Undo dismisses with DISMISS_EVENT_ACTION and has already cleared the ids. So only a
            // timeout, swipe or other dismissal with queued ids sends a delete request.
            if (event != BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION && idsToBeDeleted.size() != 0) {
                // A snapshot of the ids is sent, because the shared set can grow while the request
                // is in flight.
                ArrayList<String> sentIds = new ArrayList<>(idsToBeDeleted);
                VoicemailManager.getInstance(BaseApplication.getContext()).deleteVoicemailList(sentIds, new VoicemailManager.OnDeleteVoicemailsListener() {
                    @Override
                    public void onSuccessfulResponse() {
                        VoicemailsDatabase voicemailsDatabase = BaseApplication.getVoicemailsDatabase();
                        // Only the ids that were part of the request are removed locally and from
                        // the queue; ids added after the request was sent stay queued.
                        for (String id : sentIds) {
                            AppUtils.log(this, "delete message via snackbar: " + id);
                            voicemailsDatabase.deleteVoicemail(id);
                        }

                        idsToBeDeleted.removeAll(sentIds);
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getContext());
                        // Listeners are told that voicemails were deleted so they can refresh.
                        localBroadcastManager.sendBroadcast(new Intent("voicemailDeleted"));
                    }

                    @Override
                    public void onUnsuccessfulResponse(String message) {
                        // On a rejected request every queued id is dropped, including any added
                        // meanwhile. Listeners are asked to reload from the database, which still
                        // holds those rows because nothing was deleted locally.
                        BaseApplication.clearIdsToBeDeleted();
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getContext());
                        localBroadcastManager.sendBroadcast(new Intent("updateDataFromDatabase"));
                    }

                    @Override
                    public void onFailure() {
                        // A failure is handled the same way as an unsuccessful response.
                        BaseApplication.clearIdsToBeDeleted();
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getContext());
                        localBroadcastManager.sendBroadcast(new Intent("updateDataFromDatabase"));
                    }
                });
            }
        }
    };

    public static Snackbar getSnackbar() {
        return sSnackbar;
    }

    public static void setSnackbar(Snackbar snackbar) {
        SnackbarUtils.sSnackbar = snackbar;
    }

    /**
     * Finds the text view inside the snackbar layout by the support library's id; a null snackbar
     * is ignored.
     */
    private static void setSnackbarTextColor(Snackbar snackbar, int color) {
        if (snackbar != null) {
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
        }
    }

    public static Snackbar getSnackbar(Context context, AppCompatActivity activity, int resource) {
        // The Activity overloads anchor the snackbar at the content root view.
        View view = activity.findViewById(android.R.id.content);
        return getSnackbar(context, view, resource);
    }

    public static Snackbar getSnackbar(Context context, AppCompatActivity activity, String str) {
        View view = activity.findViewById(android.R.id.content);
        return getSnackbar(context, view, str);
    }

    public static Snackbar getSnackbar(Context context, Fragment fragment, int resource) {
        return getSnackbar(context, fragment.getView(), resource);
    }

    public static Snackbar getSnackbar(Context context, Fragment fragment, String str) {
        return getSnackbar(context, fragment.getView(), str);
    }

    public static Snackbar getSnackbar(Context context, View view, int resource) {
        Snackbar snackbar = Snackbar.make(view, resource, Snackbar.LENGTH_SHORT);
        setSnackbarTextColor(snackbar, ContextCompat.getColor(context, R.color.snackbar_text_color));
        return snackbar;
    }

    /**
     * Unlike the resource overload, this one also sets the action text colour.
     */
    public static Snackbar getSnackbar(Context context, View view, String str) {
        Snackbar snackbar = Snackbar.make(view, str, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.color_accent));
        setSnackbarTextColor(snackbar, ContextCompat.getColor(context, R.color.snackbar_text_color));
        return snackbar;
    }

    public static void showVoicemailDeletedSnackbar(Context context, Fragment fragment, Message message) {
        showVoicemailDeletedSnackbar(context, fragment.getView(), message);
    }

    public static void showVoicemailDeletedSnackbar(Context context, View view, Message message) {
        // The count covers every id still queued. For example, a second delete before dismissal
        // shows a count of 2 on the same snackbar.
        BaseApplication.getIdsToBeDeleted().add(message.getId());
        int count = BaseApplication.getIdsToBeDeleted().size();
        String text = context.getResources().getQuantityString(R.plurals.deleted_voicemails, count, count);

        Snackbar snackbar = getSnackbar();
        // A visible snackbar is reused and only its text changes. Removing the callback here and
        // adding it again at the end keeps it registered exactly once, so one dismissal sends one
        // delete request.
        if (snackbar != null && snackbar.isShown()) {
            // Snackbar is still shown and the user hit delete - so we dont want to forward the current callback
            snackbar.removeCallback(callback);
            snackbar.setText(text);
        } else {
            setSnackbar(getSnackbar(context, view, text));
            snackbar = getSnackbar();
            // The action colour set by the String overload is replaced here with the dedicated
            // action colour.
            Button action = snackbar.getView().findViewById(R.id.snackbar_action);
            action.setTextColor(ContextCompat.getColor(context, R.color.snackbar_action_color));
            // LENGTH_LONG keeps the undo action on screen longer than the LENGTH_SHORT set by
            // getSnackbar.
            snackbar.setDuration(Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.undo, v -> {
                // Undo drops every queued id, not only this message, and asks listeners to reload.
                // The dismissal that follows carries DISMISS_EVENT_ACTION, so the callback deletes
                // nothing.
                AppUtils.log(getSnackbar(), "Snackbar onDismissed() by undo");
                BaseApplication.clearIdsToBeDeleted();
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                localBroadcastManager.sendBroadcast(new Intent("updateDataFromDatabase"));
            });
        }
        snackbar.show();
        // The callback is added after show on both paths, so a reused snackbar gets back the
        // callback removed above.
        snackbar.addCallback(callback);
    }
}
