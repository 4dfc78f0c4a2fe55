/*
 * Sends voicemail settings to the backend and reads them back: greeting timeout, SMS
 * notifications, call forwarding and account deletion, each as an enqueued Retrofit call. Every
 * response first goes through APIResponse.checkVersion. Unsuccessful HTTP responses then go
 * through handleStatusCodes before the listener's onUnsuccessfulResponse, and transport errors go
 * to onFailure. A separate set of methods keeps local copies of these settings in the default
 * preferences; the network methods never read or write them. Only setTimeout keeps its call in a
 * field, so a newer request cancels an older one still in flight.
 */
package com.calranor.managers;

import android.content.Context;
import android.preference.PreferenceManager;

import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dnd.api.SendSmsSetting;
import com.calranor.interfaces.BackendApi;
import com.calranor.vvm.api.CallForward;
import com.calranor.vvm.api.SmsNotificationStatus;
import com.calranor.vvm.api.Timeout;

import java.io.IOException;
import java.net.SocketException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoicemailSettingsManager {

    private static VoicemailSettingsManager voicemailSettingsManager = null;
    private Context context;
    /**
     * Holds the most recent setTimeout call, so the next setTimeout can cancel it.
     */
    private Call<ResponseBody> timeoutCall;

    public static VoicemailSettingsManager getInstance(Context context) {
        if (voicemailSettingsManager == null)
            voicemailSettingsManager = new VoicemailSettingsManager(context.getApplicationContext());
        return voicemailSettingsManager;
    }

    private VoicemailSettingsManager(Context context) {
        this.context = context;
    }

    public void setTimeout(int timeout, final OnSetTimeoutListener listener) {
        // Cancelling makes the earlier call finish in its onFailure with isCanceled() true. This
        // is how a fast series of changes ends with only the last value applied.
        if (timeoutCall != null) timeoutCall.cancel();
        timeoutCall = BackendApi.getInstance().setTimeout(new Timeout(timeout));
        timeoutCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The version check runs on both successful and unsuccessful responses, before the
                // listener is told anything.
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) listener.onSuccessfulResponse();
                else {
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());

                // Only a call cancelled by a newer setTimeout is reported as cancelled; any other
                // failure, a dropped connection too, is not, so the listener rolls back.
                listener.onFailure(call.isCanceled());
            }
        });
    }

    public void getTimeout(final OnGetTimeoutListener listener) {
        // This local call shadows the timeoutCall field. Reads are neither tracked nor cancelled
        // by setTimeout.
        Call<Timeout> timeoutCall = BackendApi.getInstance().getTimeout();
        timeoutCall.enqueue(new Callback<Timeout>() {
            @Override
            public void onResponse(Call<Timeout> call, Response<Timeout> response) {
                APIResponse.checkVersion(response, context);
                // The parsed Timeout body is passed as-is.
                if (response.isSuccessful()) listener.onSuccessfulResponse(response.body());
                else {
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<Timeout> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    public void getSmsSettings(final OnGetSmsSettingsListener listener) {
        Call<SmsNotificationStatus> smsCall = BackendApi.getInstance().getSmsNotificationSettings();
        smsCall.enqueue(new Callback<SmsNotificationStatus>() {
            @Override
            public void onResponse(Call<SmsNotificationStatus> call, Response<SmsNotificationStatus> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful())
                    listener.onSuccessfulResponse(response.body().isEnabled());
                else {
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<SmsNotificationStatus> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    public void setSmsSettings(boolean smsEnabled, final OnSetSmsSettingsListener listener) {
        // The boolean is wrapped in a SendSmsSetting body for the request.
        Call<ResponseBody> smsCall = BackendApi.getInstance().setSmsNotificationsStatus(new SendSmsSetting(smsEnabled));
        smsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) listener.onSuccessfulResponse();
                else {
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * Reports only the backend outcome. The local preference copies in this class are left
     * unchanged.
     */
    public void deleteUser(final OnDeleteUserListener listener) {
        Call<ResponseBody> deleteUserCall = BackendApi.getInstance().deleteUser();
        deleteUserCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) listener.onSuccessfulResponse();
                else {
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    public void getVoicemailState(final OnGetVoicemailStateListener listener) {
        Call<CallForward> callForwardCall = BackendApi.getInstance().getCallForward();
        callForwardCall.enqueue(new Callback<CallForward>() {
            @Override
            public void onResponse(Call<CallForward> call, Response<CallForward> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) listener.onSuccessfulResponse(response.body());
                else {
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<CallForward> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    public void setVoicemailState(boolean state, final OnSetVoicemailStateListener listener) {
        Call<ResponseBody> callForwardCall;
        // The state picks between two endpoints instead of sending a body: true calls
        // enableCallForward, false calls disableCallForward.
        if (state) callForwardCall = BackendApi.getInstance().enableCallForward();
        else callForwardCall = BackendApi.getInstance().disableCallForward();
        callForwardCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) listener.onSuccessfulResponse();
                else {
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * The local copies below are written only when a caller sets them. Their defaults apply until
     * then: voicemail enabled true, threaded layout true, timeout 5 and SMS notifications false.
     */
    public void setVoicemailEnabledLocal(boolean status) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("voicemail_enabled", status).apply();
    }

    public boolean getVoicemailEnabledLocal() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("voicemail_enabled", true);
    }

    public void setThreadedVoicemailViewEnabled(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("threaded_voicemail_layout", enabled).apply();
    }

    public boolean getThreadedVoicemailViewEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("threaded_voicemail_layout", true);
    }

    public void setTimeoutLocal(int timeout) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("timeout_setting", timeout).apply();
    }

    public int getTimeoutLocal() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("timeout_setting", 5);
    }

    public void setSmsLocal(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sms_notifications", enabled).apply();
    }

    public boolean getSmsLocal() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sms_notifications", false);
    }

    /**
     * onFailure gets true only when the call was cancelled. In practice that means a newer
     * setTimeout replaced it.
     */
    public interface OnSetTimeoutListener {

        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure(boolean cancelDetected);
    }

    /**
     * The remaining listeners follow one pattern. Exactly one of the three methods fires per call:
     * success with any parsed body, an HTTP error after status handling, or a transport failure.
     */
    public interface OnGetTimeoutListener {

        void onSuccessfulResponse(Timeout timeout);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    public interface OnGetSmsSettingsListener {

        void onSuccessfulResponse(boolean enabled);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    public interface OnSetSmsSettingsListener {

        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure();
    }

    public interface OnDeleteUserListener {

        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure();
    }

    public interface OnGetVoicemailStateListener {

        void onSuccessfulResponse(CallForward callForward);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    public interface OnSetVoicemailStateListener {

        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure();
    }
}
