package com.calranor.switchboard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.api.Features;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dashboard.views.OrdinaryDialog;
import com.calranor.interfaces.BackendApi;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.FeaturesPermission;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.activities.SwitchboardBaseActivity;
import com.calranor.switchboard.activities.main.phonebook.ChooseRedirectAdapter;
import com.calranor.switchboard.api.AttendedTransfer;
import com.calranor.switchboard.api.NumberTransfer;
import com.calranor.switchboard.api.TransferDTO;
import com.calranor.switchboard.model.FastCall;
import com.calranor.vvm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.Period;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwitchboardUtils {

    private static int cancelTimerCount;

    private static boolean mAttendedTransfer;
    private static TextView mDiversionSnackbarTitle;
    private static View mDivertingCallSnackbar;
    private static DiversionHandler mHandler;
    // Timer for transfer state
    private static Timer timer;
    private static boolean runnableStopped;

    public static boolean isInAttendedTransfer() {
        return mAttendedTransfer;
    }

    private static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
    private static SharedPreferences.Editor editor = preferences.edit();

    public static void setViews(TextView mDiversionSnackbarTitle, View mDivertingCallSnackbar) {
        SwitchboardUtils.mDiversionSnackbarTitle = mDiversionSnackbarTitle;
        SwitchboardUtils.mDivertingCallSnackbar = mDivertingCallSnackbar;
    }

    public static void setHandler(DiversionHandler mHandler) {
        SwitchboardUtils.mHandler = mHandler;
    }

    public static void checkIfInCall() {
        BackendApi.getInstance().canTransferCall().enqueue(new Callback<TransferDTO>() {
            @Override
            public void onResponse(Call<TransferDTO> call, Response<TransferDTO> response) {
                APIResponse.checkVersion(response, BaseApplication.getContext());

                if (response.isSuccessful()) {
                    TransferDTO transferDTO = response.body();

                    // Check if the user is in call
                    if (transferDTO.canTransfer()) {

                        // The call details are written to preferences before the broadcast so
                        // receivers of "newCallAnswered" can read them straight away.
                        Intent intent = new Intent("newCallAnswered");

                        // "can_transfer" is the stored in-call flag that attemptToDivertCall and
                        // divertFastCall check before any diversion.
                        editor.putBoolean("can_transfer", transferDTO.canTransfer());
                        editor.putString("startedAt", transferDTO.getStartedAt());
                        editor.putString("otherPartyPhoneNumber", transferDTO.getOtherPartyPhoneNumber().getNumber());
                        editor.putBoolean("isOtherPartyOrigin", transferDTO.isOtherPartyOrigin());
                        editor.apply();
                        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
                    } else {

                        // Save the status that the user is not
                        // in call, so we don't do anything
                        editor.putBoolean("can_transfer", transferDTO.canTransfer()).apply();

                        // If timer isn't null, cancel it
                        if (timer != null) {
                            timer.cancel();
                        }

                        // Send broadcast that the call ended
                        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("callEnded"));

                        // Check if we're in attended transfer, and if so
                        // start polling the attended transfer state
                        if (isInAttendedTransfer()) {
                            // Polling is re-enabled before restarting it, because an earlier
                            // cancelTimer may have left the stop flag set.
                            runnableStopped = false;
                            startAttendedTransferStateCall();
                        }
                    }
                } else {
                    APIResponse.handleStatusCodes(BaseApplication.getContext(), response);
                }
            }

            @Override
            public void onFailure(Call<TransferDTO> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
            }
        });
    }

    // Handler where we post the state call
    private static Handler handler;

    public static void startTimer() {
        runnableStopped = false;
    }

    public static void cancelTimer() {
        if (handler != null) {
            Log.d("mytag", "count is : " + cancelTimerCount);
            cancelTimerCount++;
            handler.removeCallbacks(null);
            runnableStopped = true;
        }
    }

    // Function for checking the state of the attended
    // transfer, will check in specific intervals
    public static void startAttendedTransferStateCall() {
        // A new Handler is created on each start and binds to the calling thread's looper, so this
        // must be called from a thread that has one, such as the main thread.
        handler = new Handler();
        Runnable pollRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reschedules itself only while this flag is false, so setting it
                // true ends the polling after the run already queued.
                if (!runnableStopped) {
                    getAttendedTransferState();
                    // Each poll re-posts itself, giving one state request roughly every two
                    // seconds after the first one at half a second.
                    handler.postDelayed(this, 2000L);
                }
            }
        };
        // The first poll comes after 500 ms; later ones follow at 2000 ms intervals from inside
        // the runnable.
        handler.postDelayed(pollRunnable, 500L);
    }

    // Call for getting the state of an attended transfer ongoing from
    // backend
    private static void getAttendedTransferState() {
        // An empty id means no attended transfer is stored, so no state request is made.
        String attendedTransferId = preferences.getString("attendedTransferId", "");

        /*
         * Check if there's actually a transfer ongoing in the backend,
         * if so, check if there's an internet connection and do an
         * API call to get the state of the transfer.
         */

        if (!attendedTransferId.isEmpty()) {
            // Without a connection this poll is skipped silently.
            if (NetworkUtils.getConnectionState(BaseApplication.getContext(), true) == NetworkUtils.CONNECTION_STATE_OK) {
                BackendApi.getInstance().getTransferState(attendedTransferId).enqueue(new Callback<AttendedTransfer>() {
                    @Override
                    public void onResponse(Call<AttendedTransfer> call, Response<AttendedTransfer> response) {
                        APIResponse.checkVersion(response, BaseApplication.getContext());
                        if (response.isSuccessful()) {

                            // Get the attended transfer
                            AttendedTransfer attendedTransfer = response.body();

                            // Create intent to send
                            Intent intent;

                            /*
                             * Check if the state of the transfer is "ongoing"
                             * by checking for the response
                             */

                            if (attendedTransfer.state.equalsIgnoreCase("ongoing"))
                                intent = new Intent("attendedTransferOngoing");
                            else
                                intent = new Intent("attendedTransferInterrupted");


                            // Save the destination (the phone
                            // number that we're calling to)
                            // and when the transfer started
                            editor.putString("attended_destination", attendedTransfer.destination);
                            // Destination and start time are saved on every poll, so the
                            // preferences always hold the latest server values.
                            editor.putString("attended_started_at", attendedTransfer.startedAt);
                            editor.apply();


                            /*
                              Send the intent to the UI so we can
                              display relevant information.
                              Since it's an interval, we will constantly
                              send the state to the UI
                             */

                            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);


                            /*
                              If the transfer is no longer ongoing,
                              cancel the timer.
                             */

                            if (!attendedTransfer.state.equalsIgnoreCase("ongoing")) {
                                // The in-memory attended flag is cleared and polling stops; the
                                // broadcast above is sent either way.
                                // Set attended transfer status to false
                                mAttendedTransfer = false;
                                runnableStopped = true;
                                if (timer != null) {
                                    // Cancel the timer
                                    timer.cancel();
                                }
                            }

                            /*
                             * If the response code is a 404, then we know
                             * that the attended transfer has ended
                             */

                        } else if (response.code() == 404) {
                            // Send intent to UI so they can
                            // act upon it
                            Intent intent = new Intent("attendedTransferInterrupted");

                            // Set attended transfer boolean to false and stop polling
                            mAttendedTransfer = false;
                            runnableStopped = true;

                            // Send the intent
                            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
                        } else {
                            // Responses other than success and 404 go to the shared status code
                            // handling.
                            APIResponse.handleStatusCodes(BaseApplication.getContext(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<AttendedTransfer> call, Throwable t) {
                        AppUtils.log(this, t.getMessage());
                    }
                });
            }
        }
    }

    /**
     * The choice between attended and non-attended transfer depends on mAttendedTransfer, which
     * must be set by the chooser dialog or divertFastCall before this runs.
     */
    public static void divertCall(Context context, PhoneNumber phoneNumberToDivertTo) {
        // Check if we're diverting using attended
        // or non attended transfer
        if (mAttendedTransfer) {
            divertAttendedCall(context, phoneNumberToDivertTo);
        } else {
            divertNonAttendedCall(context, phoneNumberToDivertTo);
        }
    }

    /**
     * Diverts a call using a non-attended transfer.
     *
     * @param phoneNumberToDivertTo the phone number we are diverting to.
     */
    private static void divertNonAttendedCall(Context context, PhoneNumber phoneNumberToDivertTo) {
        // The context must be a BaseActivity, because the activity is closed once the transfer
        // succeeds.
        BaseActivity baseActivity = (BaseActivity) context;
        if (NetworkUtils.getConnectionState(context, true) == NetworkUtils.CONNECTION_STATE_OK) {
            BackendApi.getInstance().transferCall(new NumberTransfer(phoneNumberToDivertTo.getNumberWithCountryCode())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    APIResponse.checkVersion(response, BaseApplication.getContext());
                    if (response.isSuccessful()) {
                        // Set attended transfer to false in memory
                        mAttendedTransfer = false;
                        // A diverted number is recorded in both the recent and the popular
                        // diversion databases only after the server accepts the transfer.
                        BaseApplication.getRecentDiversionsDatabase().addDiversion(phoneNumberToDivertTo);
                        BaseApplication.getPopularDiversionsDatabase().addDiversion(phoneNumberToDivertTo);


                        // After a completed non-attended transfer the user is no longer in a call,
                        // so the stored flag is cleared.
                        editor.putBoolean("can_transfer", false).apply();
                        baseActivity.finish();
                    } else {
                        APIResponse.handleStatusCodes(BaseApplication.getContext(), response);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ToastUtils.showToast(R.string.error_occurred_try_again);
                    AppUtils.log(this, t.getMessage());
                }
            });
        }
    }

    /**
     * Starts an attended transfer, stores its id for later state, delete and complete requests,
     * and begins polling its state.
     */
    public static void divertAttendedCall(Context context, PhoneNumber phoneNumberToDivertTo) {
        BaseActivity baseActivity = (BaseActivity) context;
        if (NetworkUtils.getConnectionState(context, true) == NetworkUtils.CONNECTION_STATE_OK) {
            BackendApi.getInstance().attendedTransfer(new NumberTransfer(phoneNumberToDivertTo.getNumberWithCountryCode())).enqueue(new Callback<AttendedTransfer>() {
                @Override
                public void onResponse(Call<AttendedTransfer> call, Response<AttendedTransfer> response) {
                    APIResponse.checkVersion(response, BaseApplication.getContext());
                    if (response.isSuccessful()) {
                        AttendedTransfer attendedTransfer = response.body();

                        // Set attended transfer to true in memory
                        mAttendedTransfer = true;
                        BaseApplication.getRecentDiversionsDatabase().addDiversion(phoneNumberToDivertTo);
                        BaseApplication.getPopularDiversionsDatabase().addDiversion(phoneNumberToDivertTo);

                        // Save the id in shared preference
                        editor.putString("attendedTransferId", attendedTransfer.attendedTransferId).apply();

                        // Start the call for the state
                        if (timer == null) {
                            runnableStopped = false;
                            startAttendedTransferStateCall();
                        }

                        baseActivity.finish();
                    } else {
                        APIResponse.handleStatusCodes(BaseApplication.getContext(), response);
                    }
                }

                @Override
                public void onFailure(Call<AttendedTransfer> call, Throwable t) {
                    ToastUtils.showToast(R.string.error_occurred_try_again);
                    AppUtils.log(this, t.getMessage());
                }
            });
        }
    }

    /**
     * Deletes an ongoing attended call
     *
     * @param context context used to check the network connection
     */
    public static void deleteAttendedCall(Context context) {
        // Without a connection or a stored transfer id nothing is sent and the UI gets no
        // broadcast.
        if (NetworkUtils.getConnectionState(context, true) == NetworkUtils.CONNECTION_STATE_OK) {
            String attendedItemId = preferences.getString("attendedTransferId", "");
            if (!attendedItemId.isEmpty()) {
                BackendApi.getInstance().deleteTransfer(attendedItemId).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        APIResponse.checkVersion(response, BaseApplication.getContext());
                        if (response.isSuccessful()) {
                            // Clear the id so we know that there
                            // is no ongoing attended transfer
                            editor.putString("attendedTransferId", "").apply();

                            // Send intent to UI so they know that the attended
                            // transfer has ended
                            Intent intent = new Intent("attendedTransferInterrupted");
                            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);

                            // Set attended transfer boolean to false
                            mAttendedTransfer = false;
                        } else {
                            APIResponse.handleStatusCodes(BaseApplication.getContext(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        AppUtils.log(this, t.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Completes an on-going attended transfer
     *
     * @param context context used to check the network connection
     */
    public static void completeAttendedCall(Context context) {
        // Completing needs both a connection and a stored transfer id; otherwise the call does
        // nothing.
        if (NetworkUtils.getConnectionState(context, true) == NetworkUtils.CONNECTION_STATE_OK) {
            String attendedItemId = preferences.getString("attendedTransferId", "");
            if (!attendedItemId.isEmpty()) {
                BackendApi.getInstance().completeTransfer(attendedItemId).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        APIResponse.checkVersion(response, BaseApplication.getContext());
                        if (response.isSuccessful()) {
                            mAttendedTransfer = false;
                        } else {
                            APIResponse.handleStatusCodes(BaseApplication.getContext(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        AppUtils.log(this, t.getMessage());
                    }
                });
            }
        }
    }

    /*
     * Determines if we should show the choose screen, so that
     * the user can try to perform an attended transfer.
     */
    public static boolean canTransferAttended() {
        // Attended transfer is offered only when features are loaded and the call transfer feature
        // grants it; a missing value means no.
        Features features = DashboardUtils.getCurrentFeatures();
        FeaturesPermission transferPermissions = features != null ? features.getFeature(Features.FeatureType.CALLTRANSFER) : null;

        return features != null && transferPermissions != null && transferPermissions.canTransferAttended();
    }

    /**
     * Shows a dialog to ask the user if they want to divert
     * using an attended of un-attended transfer
     *
     * @param context             the context to activity we're in
     * @param phoneNumberToDivert the number to divert to
     */

    private static void attendedOrNotTransfer(final Context context, final PhoneNumber phoneNumberToDivert, final String mContactName) {
        // Position 0 in the chooser selects a non-attended transfer and position 1 an attended
        // one; other positions are ignored and leave the dialog open.
        final OrdinaryDialog ordinaryDialog = new OrdinaryDialog(context);
        ordinaryDialog.setAdapter(new ChooseRedirectAdapter(context), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Set attended transfer boolean to false
                        mAttendedTransfer = false;
                        continueToTransfer(context, phoneNumberToDivert, mContactName);
                        ordinaryDialog.dismiss();
                        break;
                    case 1:
                        // Set attended transfer boolean to true
                        mAttendedTransfer = true;
                        continueToTransfer(context, phoneNumberToDivert, mContactName);
                        ordinaryDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }).setTitle(R.string.choose_how_to_divert).setNeutralButton(R.string.cancel, null).show();

        ordinaryDialog.setTransparentBackground(true);
    }

    private static void continueToTransfer(final Context context, final PhoneNumber phoneNumberToDivert, final String mContactName) {
        // The context must be a SwitchboardBaseActivity, since its progress fields and progress
        // bar are reset here.
        SwitchboardBaseActivity switchboardBaseActivity = (SwitchboardBaseActivity) context;

        // Reset progress. Also checks if the
        // handler is running
        if (switchboardBaseActivity.mHandlerRunning) {
            // A countdown already running is reset and its pending messages dropped, so only the
            // new diversion is counted down.
            switchboardBaseActivity.mDivertingProgress = 0;
            switchboardBaseActivity.mHandlerRunning = false;
            switchboardBaseActivity.mProgressBar.setProgress(0);
            hideSnackbar();

            // Remove callbacks and messages from
            // the handler
            mHandler.removeCallbacksAndMessages(null);
        }

        // Read the diversion confirmation setting from shared preferences
        boolean confirmDiversions = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("diversion_confirmed", false);

        // Get current number
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(context);

        // Make sure that the user has verified their
        // phone number
        if (BaseApplication.isPhoneNumberConfirmed()) {
            // check if user has active call
            if (SystemUtils.isInCall(context)) {
                // Check the diversion confirmation setting
                if (!confirmDiversions) {
                    // With diversion confirmation off the countdown starts at once; with it on,
                    // the stored in-call flag decides between the countdown and the chooser
                    // dialog.
                    showSnackbarAndStartCountdown(context, phoneNumberToDivert, mContactName);
                } else {
                    if (preferences.getBoolean("can_transfer", false)) {
                        showSnackbarAndStartCountdown(context, phoneNumberToDivert, mContactName);
                    } else {
                        attendedOrNotTransfer(context, phoneNumberToDivert, mContactName);
                    }
                }
            } else {
                // If there's no active call for this specific number,
                // tell the user
                ToastUtils.showToast(String.format(Locale.getDefault(), context.getString(R.string.number_not_in_active_call), phoneNumberManager.getCurrentNumber().getFormattedNumber()));
            }
        } else {
            // Check network connection
            if (NetworkUtils.getConnectionState(context, true) == NetworkUtils.CONNECTION_STATE_OK) {
                // When the phone number is not confirmed locally, the server is asked whether a
                // call is active before continuing.
                try {
                    BackendApi.getInstance().canTransferCall().enqueue(new Callback<TransferDTO>() {
                        @Override
                        public void onResponse(Call<TransferDTO> call, Response<TransferDTO> response) {
                            APIResponse.checkVersion(response, BaseApplication.getContext());
                            if (response.isSuccessful()) {
                                TransferDTO transferDTO = response.body();

                                // Apply the can transfer information to shared preferences
                                editor.putBoolean("can_transfer", transferDTO.canTransfer()).apply();

                                // Check if the user is in call
                                if (transferDTO.canTransfer()) {
                                    // This repeats the write just made above with the same value.
                                    editor.putBoolean("can_transfer", transferDTO.canTransfer()).apply();

                                    // Check the diversion confirmation setting
                                    if (!confirmDiversions) {
                                        showSnackbarAndStartCountdown(context, phoneNumberToDivert, mContactName);
                                    } else {
                                        // If is in call for the above case, result in
                                        // showing the snackbar
                                        if (preferences.getBoolean("can_transfer", false)) {
                                            showSnackbarAndStartCountdown(context, phoneNumberToDivert, mContactName);
                                        } else {
                                            attendedOrNotTransfer(context, phoneNumberToDivert, mContactName);
                                        }
                                    }
                                } else {
                                    // If there's no active call for this specific number,
                                    // tell the user
                                    ToastUtils.showToast(String.format(Locale.getDefault(), context.getString(R.string.number_not_in_active_call), phoneNumberManager.getCurrentNumber().getFormattedNumber()));
                                }
                            } else {
                                APIResponse.handleStatusCodes(BaseApplication.getContext(), response);
                            }
                        }

                        @Override
                        public void onFailure(Call<TransferDTO> call, Throwable t) {
                            ToastUtils.showToast(R.string.error_occurred_try_again);
                            AppUtils.log(this, t.getMessage());
                        }
                    });
                } catch (Exception ignored) {

                }
            } else {
                // No connection, ask for one
                ToastUtils.showToast(R.string.no_network_connection);
            }
        }
    }

    /**
     * Diversion is refused unless the stored flag says a call is active; the chooser is shown only
     * if attended transfer is permitted.
     */
    public static void attemptToDivertCall(final Context context, final PhoneNumber phoneNumberToDivertTo, final String mContactName) {
        // Check if can transfer using our shared preferences
        if (!preferences.getBoolean("can_transfer", false)) {
            // If not, tell the user they are not in a call
            Toast.makeText(context, context.getString(R.string.not_in_call), Toast.LENGTH_SHORT).show();
        } else {
            // Else we can transfer, if so,
            // we check if the user can
            // attended transfer
            if (SwitchboardUtils.canTransferAttended()) {
                SwitchboardUtils.attendedOrNotTransfer(context, phoneNumberToDivertTo, mContactName);
            } else {
                SwitchboardUtils.continueToTransfer(context, phoneNumberToDivertTo, mContactName);
            }
        }
    }

    /*
     * Diverts a fast call
     */
    public static void divertFastCall(final Context context, final PhoneNumber phoneNumberToDivertTo, final String mContactName, final String transferType) {
        // Check if can transfer using our shared preferences
        if (!preferences.getBoolean("can_transfer", false)) {
            // If not, tell the user they are not in a call
            Toast.makeText(context, context.getString(R.string.not_in_call), Toast.LENGTH_SHORT).show();
        } else {
            // Else we can transfer, if so,
            // we check what type of transfer
            // the fast call is
            if (transferType.equalsIgnoreCase("announced")) {
                // Only the transfer type "announced" (any case) makes the fast call an attended
                // transfer; any other value means non-attended.
                mAttendedTransfer = true;
            } else {
                mAttendedTransfer = false;
            }

            continueToTransfer(context, phoneNumberToDivertTo, mContactName);
        }
    }

    /*
     * @param context the context of the current activity
     * @param mPhoneNumberToDivertTo the phone number that we're diverting to
     * @param mContactName the name of the contact (if present) shown in the snackbar
     *
     * @brief displays a snackbar saying that you are redirecting
     * your call to x number and starts the countdown handler.
     */
    private static void showSnackbarAndStartCountdown(Context context, PhoneNumber mPhoneNumberToDivertTo, String mContactName) {
        // The target number and name are stored on the activity so they are available when the
        // countdown ends.
        SwitchboardBaseActivity baseActivity = (SwitchboardBaseActivity) context;
        baseActivity.mPhoneNumberToDivertTo = mPhoneNumberToDivertTo;
        baseActivity.mContactName = mContactName;

        // With a contact name the title shows name and number; without one it shows only the
        // number, in the attended or non-attended wording.
        if (!TextUtils.isEmpty(mContactName)) {
            String snackbarTitle;
            if (mAttendedTransfer) {
                snackbarTitle = String.format(Locale.getDefault(), context.getString(R.string.diverting_call_announced), mContactName, mPhoneNumberToDivertTo.getFormattedNumber());
            } else {
                snackbarTitle = String.format(Locale.getDefault(), context.getString(R.string.diverting_call), mContactName, mPhoneNumberToDivertTo.getFormattedNumber());
            }
            // setViews must have been called before this, since the title and snackbar views are
            // static fields set there.
            mDiversionSnackbarTitle.setText(snackbarTitle);
        } else {
            String snackbarTitle;
            if (mAttendedTransfer) {
                snackbarTitle = String.format(Locale.getDefault(), context.getString(R.string.diverting_call_announced_alt), mPhoneNumberToDivertTo.getFormattedNumber());
            } else {
                snackbarTitle = String.format(Locale.getDefault(), context.getString(R.string.diverting_call_alt), mPhoneNumberToDivertTo.getFormattedNumber());
            }
            mDiversionSnackbarTitle.setText(snackbarTitle);
        }
        // setHandler must have been called first; the empty message with what 0 starts its
        // countdown.
        showSnackbar();
        // Start the handler
        mHandler.sendEmptyMessage(0);
    }

    /**
     * The snackbar slides up from one full view height below its final spot over 300 ms.
     */
    public static void showSnackbar() {
        // Start animations
        TranslateAnimation translateFromBottom = new TranslateAnimation(
                0,
                0,
                mDivertingCallSnackbar.getHeight(),
                0);
        translateFromBottom.setDuration(300);
        translateFromBottom.setInterpolator(new AccelerateDecelerateInterpolator());
        mDivertingCallSnackbar.startAnimation(translateFromBottom);
        mDivertingCallSnackbar.setVisibility(View.VISIBLE);
    }

    public static void hideSnackbar() {
        // Hiding runs only when the snackbar is visible, so repeated calls do not restart the
        // animation.
        if (mDivertingCallSnackbar.getVisibility() == View.VISIBLE) {
            TranslateAnimation translateToBottom = new TranslateAnimation(
                    0,
                    0,
                    0,
                    mDivertingCallSnackbar.getHeight());
            translateToBottom.setDuration(300);
            translateToBottom.setInterpolator(new AccelerateDecelerateInterpolator());
            mDivertingCallSnackbar.startAnimation(translateToBottom);
            // The view becomes invisible at once while the slide-down animation still plays on it.
            mDivertingCallSnackbar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fast calls are stored per current number under a key prefixed with "fastCalls_"; with
     * nothing stored the empty JSON gives a null list.
     */
    public static List<FastCall> getFastCalls() {
        Gson gson = new Gson();
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        String json = preferences.getString("fastCalls_" + phoneNumberManager.getCurrentNumber(), "");
        Type type = new TypeToken<List<FastCall>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Writes to the same per-number key that getFastCalls reads, so both must run with the same
     * current number.
     */
    public static void setFastCalls(List<FastCall> fastCalls) {
        Gson gson = new Gson();
        String json = gson.toJson(fastCalls);
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        editor.putString("fastCalls_" + phoneNumberManager.getCurrentNumber(), json).apply();
    }


    public static void hangupCall() {
        if (NetworkUtils.getConnectionState(BaseApplication.getContext(), true) == NetworkUtils.CONNECTION_STATE_OK) {
            BackendApi.getInstance().hangUp().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    APIResponse.checkVersion(response, BaseApplication.getContext());
                    response.isSuccessful();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    AppUtils.log(this, t.getMessage());
                }
            });
        }
    }

    /**
     * The period runs from the given time to now, so a time in the future gives negative values.
     */
    public static String formatTime(DateTime joda) {
        Period period = new Period(joda, DateTime.now());
        int seconds = period.getSeconds();
        int minutes = period.getMinutes() + period.getHours() * 60 + period.getDays() * 1440;

        // Minutes and seconds are passed in that order to the short time format string.
        return BaseApplication.getContext().getString(R.string.time_format_short, minutes, seconds);
    }
}
