/*
 * Wraps the backend calls that read and update a key menu, its on/off setting and its speak id,
 * and reports each asynchronous Retrofit response to a small listener interface. Every response
 * first goes through APIResponse.checkVersion. A successful one hands the parsed body (or nothing,
 * for updates) to the listener. An unsuccessful one notifies the listener and then lets
 * APIResponse.handleStatusCodes react to the status. Transport failures are only logged and
 * reported through onFailure, and only setKeyMenu also sends local broadcasts so other parts of
 * the app can reload or react to a failed save.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.calranor.callerhandling.api.KeyMenuDTO;
import com.calranor.callerhandling.api.KeyMenuSettings;
import com.calranor.callerhandling.api.KeyMenuSpeakId;
import com.calranor.callerhandling.api.KeyMenuWithSpeak;
import com.calranor.callerhandling.model.KeyMenu;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.vvm.R;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide singleton whose callbacks all use the one context stored at creation.
 */
public class KeyMenuManager {

    /**
     * Application context from the first getInstance call, used inside callbacks for version
     * checks, status handling, strings, toasts and broadcasts.
     */
    private Context context;
    private static KeyMenuManager keyMenuManager;

    private KeyMenuManager(Context context) {
        this.context = context;
    }

    /**
     * Once the instance exists, the context argument of later calls is ignored, so the first
     * caller decides which application context is kept.
     */
    public static KeyMenuManager getInstance(Context context) {
        if (keyMenuManager == null) {
            // Converting to the application context keeps the static instance from holding on to
            // an Activity or other short-lived context passed by the first caller.
            keyMenuManager = new KeyMenuManager(context.getApplicationContext());
        }
        return keyMenuManager;
    }

    /**
     * Sends the request asynchronously; for each request the listener gets one of its three calls:
     * success with body, HTTP error, or transport failure.
     */
    public void getKeyMenuSettings(@NonNull final OnGetKeyMenuSettingsListener listener) {
        BackendApi.getInstance().getKeyMenuSettings().enqueue(new Callback<KeyMenuSettings>() {
            @Override
            public void onResponse(@NonNull Call<KeyMenuSettings> call, @NonNull Response<KeyMenuSettings> response) {
                // Runs for every response, successful or not, before the listener is told
                // anything.
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful()) {
                    listener.onSuccessfulResponse(response.body());
                    // The early return keeps handleStatusCodes for error statuses only.
                    return;
                }

                // The listener hears about the error before the shared status handling runs.
                listener.onUnsuccessfulResponse();
                APIResponse.handleStatusCodes(context, response);
            }

            @Override
            public void onFailure(@NonNull Call<KeyMenuSettings> call, @NonNull Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * Same flow as getKeyMenuSettings, but the body combines the menu with its speak data.
     */
    public void getKeyMenu(@NonNull final OnGetKeyMenuListener listener) {
        BackendApi.getInstance().getKeyMenu().enqueue(new Callback<KeyMenuWithSpeak>() {
            @Override
            public void onResponse(@NonNull Call<KeyMenuWithSpeak> call, @NonNull Response<KeyMenuWithSpeak> response) {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful()) {
                    listener.onSuccessfulResponse(response.body());
                    return;
                }

                listener.onUnsuccessfulResponse();
                APIResponse.handleStatusCodes(context, response);
            }

            @Override
            public void onFailure(@NonNull Call<KeyMenuWithSpeak> call, @NonNull Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * Converts the model into its request DTO before sending. The listener may be null, in which
     * case the broadcasts and messages are the only signal of the outcome.
     */
    public void setKeyMenu(@NonNull KeyMenu keyMenu, @Nullable final OnUpdateKeyMenuListener listener) {
        KeyMenuDTO keyMenuDTO = new KeyMenuDTO(keyMenu);
        BackendApi.getInstance().setKeyMenu(keyMenuDTO).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful()) {
                    if(listener != null) {
                        listener.onSuccessfulResponse();
                    }

                    // A local broadcast, so only receivers registered with LocalBroadcastManager
                    // in this process hear that the stored menu data should be reloaded.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateDataFromPressMenuDatabase"));
                } else {
                    if(listener != null) {
                        listener.onUnsuccessfulResponse();
                    }

                    // A 400 gets its own toast, with the operator name filled into the message,
                    // and in that case handleStatusCodes is not called.
                    if(response.code() == 400) {
                        ToastUtils.showToast(context.getString(R.string.only_brand_numbers, context.getString(R.string.operator)));
                    } else {
                        APIResponse.handleStatusCodes(context, response);
                    }

                    // Sent for every HTTP error, 400 or not, after the listener and the message.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateKeyMenuFailed"));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Unlike an HTTP error, a transport failure sends neither a toast nor the failure
                // broadcast.
                AppUtils.log(this, t.getMessage());

                if (listener != null)
                    listener.onFailure();
            }
        });
    }

    /**
     * The listener is not annotated but is null-checked like the others, so null may be passed.
     * Only the enabled flag is sent, wrapped in a KeyMenuSettings body, and no broadcast follows
     * either outcome.
     */
    public void setKeyMenuSettings(boolean keyMenuEnabled, final OnUpdateKeyMenuListener listener) {
        KeyMenuSettings keyMenuSettings = new KeyMenuSettings(keyMenuEnabled);

        BackendApi.getInstance().setKeyMenuSettings(keyMenuSettings).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful()) {
                    if(listener != null) {
                        listener.onSuccessfulResponse();
                    }
                } else {
                    if(listener != null) {
                        listener.onUnsuccessfulResponse();
                    }

                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                AppUtils.log(this, t.getMessage());

                if (listener != null)
                    listener.onFailure();
            }
        });
    }

    /**
     * Wraps the id in its own request body and passes it through unchecked. No broadcast is sent
     * on any outcome.
     */
    public void setKeyMenuSpeakId(String speakId, @Nullable final OnUpdateKeyMenuListener listener) {
        KeyMenuSpeakId keyMenuSpeakId = new KeyMenuSpeakId(speakId);

        BackendApi.getInstance().setKeyMenuSpeakId(keyMenuSpeakId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful()) {
                    if(listener != null)
                        listener.onSuccessfulResponse();
                } else {
                    if(listener != null)
                        listener.onUnsuccessfulResponse();

                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                AppUtils.log(this, t.getMessage());
                if (listener != null)
                    listener.onFailure();
            }
        });
    }

    /**
     * Callback contract for getKeyMenu, one method per outcome.
     */
    public interface OnGetKeyMenuListener {
        void onSuccessfulResponse(KeyMenuWithSpeak body);
        void onUnsuccessfulResponse();
        void onFailure();
    }

    public interface OnGetKeyMenuSettingsListener {
        void onSuccessfulResponse(KeyMenuSettings body);
        void onUnsuccessfulResponse();
        void onFailure();
    }

    /**
     * Shared by all three update methods; none passes data back, only which of the three outcomes
     * occurred.
     */
    public interface OnUpdateKeyMenuListener {
        void onSuccessfulResponse();
        void onUnsuccessfulResponse();
        void onFailure();
    }

}
