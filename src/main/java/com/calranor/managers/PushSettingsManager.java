/*
 * Keeps the account's push notification choices in two places: the server, reached through
 * BackendApi with asynchronous Retrofit calls, and the default shared preferences, which act as a
 * local cache. Each setter first saves the old value, writes the new one locally, and sends the
 * request. If the server answers with a non-2xx code or the call fails, the setter puts the old
 * value back. Getters copy the server's answer into preferences before they notify their listener.
 * Queue and transfer calls run only when ModuleManager reports the QUEUE or SWITCHBOARD module,
 * and the combined get/set methods fan out to the single ones, so their listeners may be called
 * several times.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.pushnotifications.MissedCallsPushSettings;
import com.calranor.pushnotifications.NewVoicemailAndMissedCallsPushSettings;
import com.calranor.pushnotifications.NewVoicemailPushSettings;
import com.calranor.pushnotifications.QueuePushSettings;
import com.calranor.pushnotifications.TransferPushSettings;

import okhttp3.ResponseBody;

import android.support.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no setting values in fields. Every flag is read from and written to preferences on each
 * call, so any caller always sees the latest stored value.
 */
public class PushSettingsManager
{

    // Member Variables
    private ModuleManager moduleManager;
    /**
     * Application context captured by getInstance. The Retrofit callbacks use it for version
     * checks and status code handling.
     */
    private Context context;
    /**
     * Default shared preferences holding the flags under push_new_voicemail, push_missed_calls,
     * push_left_queue, push_transfer and push_call_group, plus the popup seen flag.
     */
    private SharedPreferences prefs;

    // Singleton Instance
    private static PushSettingsManager pushSettingsManager;

    // Private Ctor
    private PushSettingsManager(Context context)
    {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Fetched once here for the module gates in the queue and transfer methods.
        // showAllPushNotifications looks up its own instance instead of using this field.
        moduleManager = ModuleManager.getInstance(context);
    }

    // Singleton Instantiator
    public static PushSettingsManager getInstance(Context context)
    {
        // Creates the instance lazily on the first call and returns the same one afterwards, so a
        // context passed on any later call is ignored. Only the application context of the first
        // caller is kept, not the caller's own context.
        return pushSettingsManager = (pushSettingsManager == null)
                ? new PushSettingsManager(context.getApplicationContext())
                : pushSettingsManager;
    }

    //region Set
    // ---------------------------------------------------------------------------------------------
    //  Get/Set -- Methods for reading and enabling / disabling push notifications for different event types.
    // ---------------------------------------------------------------------------------------------

    /**
     * Enables or disables new voicemail push notification settings.
     *
     * @param isEnabled the new setting
     * @param listener  OnSetNewVoicemailPushSettingsListener
     */
    public void setNewVoicemailPushSettings(final boolean isEnabled, final OnSetNewVoicemailPushSettingsListener listener)
    {
        // Read before the local write so the callbacks can restore it. Reading it after the write
        // would capture isEnabled, and a rollback would then change nothing.
        final boolean prevSetting = getLocalShowNewVoicemailPush();
        // Written before the request so that anything reading the preference sees the new value at
        // once. apply() updates the in-memory value immediately.
        setLocalShowNewVoicemailPush(isEnabled);

        BackendApi.getInstance().setNewVoicemailPushSettings(new NewVoicemailPushSettings(isEnabled)).enqueue(new Callback<ResponseBody>()
        {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // Runs for every HTTP response, successful or not, before the status is tested.
                APIResponse.checkVersion(response, context);

                // isSuccessful is true only for 2xx codes. Any other code, such as 403 or 500,
                // takes the else branch and rolls the local value back.
                if (response.isSuccessful())
                {
                    listener.onSuccessfulResponse();
                }
                else
                {
                    // Restored before the listener runs, so a listener that rereads the preference
                    // sees the old value.
                    setLocalShowNewVoicemailPush(prevSetting);

                    listener.onUnsuccessfulResponse();
                    // The shared status code handling runs after the listener has already been
                    // notified.
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // Network and conversion errors arrive here instead of in onResponse. No HTTP
                // status exists, so only the log, the rollback and the listener run.
                AppUtils.log(this, t.getMessage());
                setLocalShowNewVoicemailPush(prevSetting);
                listener.onFailure();
            }
        });
    }

    /**
     * Enables or disables missed call push notification settings.
     * @param isEnabled the new setting
     * @param listener OnSetMissedCallsPushSettingsListener
     */
    public void setMissedCallsPushSettings(final boolean isEnabled, final OnSetMissedCallsPushSettingsListener listener)
    {
        // Same write-first, restore-on-error pattern as the voicemail setter, here on the
        // push_missed_calls key.
        final boolean prevSetting = getLocalShowMissedCallPush();
        setLocalShowMissedCallPush(isEnabled);

        BackendApi.getInstance().setMissedCallsPushSettings(new MissedCallsPushSettings(isEnabled)).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    listener.onSuccessfulResponse();
                }    
                else
                {
                    // Example: the stored value was true, the caller sets false, and the server
                    // returns 500. The preference reads false during the request, goes back to
                    // true here, and then the listener gets onUnsuccessfulResponse.
                    setLocalShowMissedCallPush(prevSetting);
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                setLocalShowMissedCallPush(prevSetting);
                listener.onFailure();
            }
        });
    }


    /**
     * Gets the new voicemail and missed call push notification configuration.
     * @param listener OnGetNewVoicemailAndMissedCallsPushSettingsListener
     */
    public void getNewVoicemailAndMissedCallsPushSettings(final OnGetNewVoicemailAndMissedCallsPushSettingsListener listener)
    {
        // Has no module gate, so this request is sent for every account. Both flags come back in
        // one response body.
        BackendApi.getInstance().getNewVoicemailAndMissedCallsPushSettings().enqueue(new Callback<NewVoicemailAndMissedCallsPushSettings>()
        {
            public void onResponse(Call<NewVoicemailAndMissedCallsPushSettings> call, Response<NewVoicemailAndMissedCallsPushSettings> response)
            {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    // Server values overwrite both cached keys before the listener sees the body.
                    // The missed call key is filled from isSendPushOnHangup.
                    setLocalShowNewVoicemailPush(response.body().isSendPushOnVoicemail());
                    setLocalShowMissedCallPush(response.body().isSendPushOnHangup());
                    listener.onSuccessfulResponse(response.body());
                }
                else
                {
                    // On an error code the cached values are left unchanged, so the UI keeps its
                    // last known state.
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<NewVoicemailAndMissedCallsPushSettings> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * Sets the new voicemail and missed call push notification configuration.
     * @param isEnabled the setting to change to
     * @param listener OnSetNewVoicemailAndMissedCallsPushSettingsListener
     */
    public void setNewVoicemailAndMissedCallsPushSettings(final boolean isEnabled, final OnSetNewVoicemailAndMissedCallsPushSettingsListener listener)
    {
        // Both old values are saved separately because they can differ even though one isEnabled
        // is written to both. Example: voicemail true and missed false, then a call with true that
        // fails restores true and false, not true and true.
        final boolean prevSettingVoicemail = getLocalShowNewVoicemailPush();
        final boolean prevSettingMissedCalls = getLocalShowMissedCallPush();

        setLocalShowNewVoicemailPush(isEnabled);
        setLocalShowMissedCallPush(isEnabled);

        // The same flag is sent for both voicemail and missed calls.
        BackendApi.getInstance().setNewVoicemailAndMissedCallsPushSettings(new NewVoicemailAndMissedCallsPushSettings(isEnabled, isEnabled)).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    listener.onSuccessfulResponse();
                }
                else
                {
                    // Both keys are restored before the listener is told, as in the single
                    // setters.
                    setLocalShowNewVoicemailPush(prevSettingVoicemail);
                    setLocalShowMissedCallPush(prevSettingMissedCalls);

                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                setLocalShowNewVoicemailPush(prevSettingVoicemail);
                setLocalShowMissedCallPush(prevSettingMissedCalls);
                listener.onFailure();
            }
        });
    }

    /**
     * Gets the left queue push notification settings.
     * @param listener OnGetQueuePushSettingsListener
     */
    public void getQueuePushSettings(final OnGetQueuePushSettingsListener listener)
    {
        // Without the QUEUE module this returns before any request is made and calls no listener
        // method. A caller waiting on the listener gets no callback at all.
        if (!moduleManager.hasModule(ModuleManager.ModuleEnum.QUEUE))
        {
            return;
        }    
        
        BackendApi.getInstance().getQueuePushSettings().enqueue(new Callback<QueuePushSettings>()
        {
            public void onResponse(Call<QueuePushSettings> call, Response<QueuePushSettings> response)
            {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    // The left queue key is filled from the queue response's isSendPushOnHangup
                    // flag.
                    setLocalShowLeftQueuePush(response.body().isSendPushOnHangup());
                    listener.onSuccessfulResponse(response.body());
                }
                else
                {
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<QueuePushSettings> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * Sets the left queue push notification configuration.
     * @param isEnabled the setting to change to
     * @param listener OnSetQueuePushSettingsListener
     */
    public void setQueuePushSettings(final boolean isEnabled, final OnSetQueuePushSettingsListener listener)
    {
        // The gate runs before prevSetting is read, so without the QUEUE module the stored left
        // queue flag is untouched.
        if (!moduleManager.hasModule(ModuleManager.ModuleEnum.QUEUE))
        {
            return;
        }

        final boolean prevSetting = getLocalShowLeftQueuePush();
        setLocalShowLeftQueuePush(isEnabled);

        BackendApi.getInstance().setQueuePushSettings(new QueuePushSettings(isEnabled)).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    listener.onSuccessfulResponse();
                }    
                else
                {
                    // Restores the value saved before the request, on an error code here and on a
                    // failed call below.
                    setLocalShowLeftQueuePush(prevSetting);
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                setLocalShowLeftQueuePush(prevSetting);
                listener.onFailure();
            }
        });
    }

    /**
     * Gets the transfer push notification configuration
     * @param listener OnGetTransferPushSettingsListener
     */
    public void getTransferPushSettings(final OnGetTransferPushSettingsListener listener)
    {
        // Transfer settings belong to the SWITCHBOARD module, as the transfer row does.
        if (!moduleManager.hasModule(ModuleManager.ModuleEnum.SWITCHBOARD))
        {
            return;
        }
        
        // The request is sent only after the SWITCHBOARD check above has passed.
        BackendApi.getInstance().getTransferPushSettings().enqueue(new Callback<TransferPushSettings>()
        {
            public void onResponse(Call<TransferPushSettings> call, Response<TransferPushSettings> response)
            {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    // The transfer key follows isSendPushWhenCanTransfer from the server.
                    setLocalShowTransferPush(response.body().isSendPushWhenCanTransfer());
                    listener.onSuccessfulResponse(response.body());
                }
                else
                {
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<TransferPushSettings> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * Sets the transfer push notification configuration.
     * @param isEnabled the setting to change to
     * @param listener OnSetTransferPushSettingsListener
     */
    public void setTransferPushSettings(final boolean isEnabled, final OnSetTransferPushSettingsListener listener)
    {
        // Gated on SWITCHBOARD like the getter; without it the call is a silent no-op.
        if (!moduleManager.hasModule(ModuleManager.ModuleEnum.SWITCHBOARD))
        {
            return;
        }    
        
        // As with the queue setter, the old value is read only after the module gate, so a gated
        // call leaves the preference alone.
        final boolean prevSetting = getLocalShowTransferPush();
        setLocalShowTransferPush(isEnabled);

        BackendApi.getInstance().setTransferPushSettings(new TransferPushSettings(isEnabled)).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    listener.onSuccessfulResponse();
                }  
                else
                {
                    setLocalShowTransferPush(prevSetting);
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                setLocalShowTransferPush(prevSetting);
                listener.onFailure();
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    //endregion /Set/

    // GetAll -- Fetches every push notification setting available for the account
    public void getAllPushSettings(final OnGetAllPushNotificationsListener listener)
    {
        // Starts up to three independent requests. The listener is called once per request that
        // finishes, so it can get several callbacks, possibly mixed, in any order. Without the
        // QUEUE and SWITCHBOARD modules only the first request runs.
        getNewVoicemailAndMissedCallsPushSettings(new OnGetNewVoicemailAndMissedCallsPushSettingsListener()
        {
            @Override
            public void onSuccessfulResponse(NewVoicemailAndMissedCallsPushSettings settings)
            {
                // The settings body is dropped. The listener only learns that this one request
                // succeeded, and the cache has already been updated by the getter.
                listener.onSuccess();
            }

            @Override
            public void onUnsuccessfulResponse()
            {
                listener.onUnsuccessfulGet();
            }

            @Override
            public void onFailure()
            {
                listener.onFailure();
            }
        });

        // Starts right after the first request without waiting for it, so the callback order
        // depends on which response arrives first.
        getQueuePushSettings(new OnGetQueuePushSettingsListener()
        {    
            @Override
            public void onSuccessfulResponse(QueuePushSettings settings)
            {
                listener.onSuccess();
            }

            @Override
            public void onUnsuccessfulResponse()
            {
                listener.onUnsuccessfulGet();
            }

            @Override
            public void onFailure()
            {
                listener.onFailure();
            }
        });

        getTransferPushSettings(new OnGetTransferPushSettingsListener()
        {
            @Override
            public void onSuccessfulResponse(TransferPushSettings settings)
            {
                listener.onSuccess();
            }

            @Override
            public void onUnsuccessfulResponse()
            {
                listener.onUnsuccessfulGet();
            }

            @Override
            public void onFailure()
            {
                listener.onFailure();
            }
        });

    }

    /**
     * Sets every push type to isEnabled through the three setters, starting all their requests at
     * once. The listener may be null and is checked before each call. Example: with QUEUE but not
     * SWITCHBOARD, two requests run, and the listener may get onSuccess twice, or onSuccess and
     * then onUnsuccessfulUpdate.
     */
    public void setAllPushSettings(final boolean isEnabled, final @Nullable OnSetAllPushNotificationsListener listener)
    {
        // Reads the connection state with false as the second argument. Any state other than OK
        // ends the call at once with onFailure, before any local preference is changed.
        final int connectionState = NetworkUtils.getConnectionState(context, false);

        // Check connection; only the OK state allows the update
        if (connectionState != NetworkUtils.CONNECTION_STATE_OK)
        {
            // With a null listener the offline case simply returns with nothing changed.
            if (listener != null)
            {
                listener.onFailure();
            }

            return;
        }

        // Each setter writes its preference before its request, so the local flags for every type
        // that passes its module gate change at once, before any answer arrives.
        setNewVoicemailAndMissedCallsPushSettings(isEnabled, new OnSetNewVoicemailAndMissedCallsPushSettingsListener()
        {
            @Override
            public void onSuccessfulResponse()
            {
                if (listener != null)
                {
                    listener.onSuccess();
                }
            }

            @Override
            public void onUnsuccessfulResponse()
            {
                if (listener != null)
                {
                    listener.onUnsuccessfulUpdate();
                }
            }

            @Override
            public void onFailure()
            {
                if (listener != null)
                {
                    listener.onFailure();
                }
            }
        });

        // Runs only with the QUEUE module. Otherwise this setter returns at once and the listener
        // gets no callback for it.
        setQueuePushSettings(isEnabled, new OnSetQueuePushSettingsListener()
        {
            @Override
            public void onSuccessfulResponse()
            {
                if (listener != null)
                {
                    listener.onSuccess();
                }
            }

            @Override
            public void onUnsuccessfulResponse()
            {
                if (listener != null)
                {
                    listener.onUnsuccessfulUpdate();
                }
            }

            @Override
            public void onFailure()
            {
                if (listener != null)
                {
                    listener.onFailure();
                }
            }
        });

        setTransferPushSettings(isEnabled, new OnSetTransferPushSettingsListener()
        {
            @Override
            public void onSuccessfulResponse()
            {
                if (listener != null)
                {
                    listener.onSuccess();
                }
            }

            @Override
            public void onUnsuccessfulResponse()
            {
                if (listener != null)
                {
                    listener.onUnsuccessfulUpdate();
                }
            }

            @Override
            public void onFailure()
            {
                if (listener != null)
                {
                    listener.onFailure();
                }
            }
        });
    }


    /**
     * Gives the combined on/off state. It starts from the missed call flag, which has no module
     * gate, and ANDs in each other flag only when its module is present. Example: missed true and
     * voicemail false gives true without the VOICEMAIL module and false with it. Before anything
     * is stored, every key reads false, so the result is false.
     */
    public boolean showAllPushNotifications()
    {
        boolean showAllPush = getLocalShowMissedCallPush();

        ModuleManager moduleManager = ModuleManager.getInstance(context);

        if (moduleManager.hasModule(ModuleManager.ModuleEnum.VOICEMAIL))
        {
            showAllPush = showAllPush && getLocalShowNewVoicemailPush();
        }

        if (moduleManager.hasModule(ModuleManager.ModuleEnum.QUEUE))
        {
            showAllPush = showAllPush && getLocalShowLeftQueuePush();
        }

        if (moduleManager.hasModule(ModuleManager.ModuleEnum.SWITCHBOARD))
        {
            showAllPush = showAllPush && getLocalShowTransferPush();
        }

        return showAllPush;
    }


    //region Listener Interfaces
    // ---------------------------------------------------------------------------------------------
    //  Listener Interfaces
    // ---------------------------------------------------------------------------------------------

    public interface OnGetNewVoicemailAndMissedCallsPushSettingsListener
    {
        /**
         * Receives the parsed body only on a 2xx response. The cached flags are already updated by
         * the time this runs.
         */
        void onSuccessfulResponse(NewVoicemailAndMissedCallsPushSettings settings);
        void onUnsuccessfulResponse();
        void onFailure();
    }

    public interface OnSetNewVoicemailAndMissedCallsPushSettingsListener
    {
        void onSuccessfulResponse();
        void onUnsuccessfulResponse();
        void onFailure();
    }
    
    public interface OnSetNewVoicemailPushSettingsListener
    {
        void onSuccessfulResponse();
        void onUnsuccessfulResponse();
        void onFailure();
    }

    public interface OnSetMissedCallsPushSettingsListener
    {
        void onSuccessfulResponse();
        void onUnsuccessfulResponse();
        void onFailure();
    }    

    public interface OnGetQueuePushSettingsListener
    {
        void onSuccessfulResponse(QueuePushSettings settings);
        void onUnsuccessfulResponse();
        void onFailure();
    }

    public interface OnSetQueuePushSettingsListener
    {
        void onSuccessfulResponse();
        void onUnsuccessfulResponse();
        void onFailure();
    }

    public interface OnGetTransferPushSettingsListener
    {
        void onSuccessfulResponse(TransferPushSettings settings);
        void onUnsuccessfulResponse();
        void onFailure();
    }
    
    public interface OnSetTransferPushSettingsListener
    {
        void onSuccessfulResponse();
        void onUnsuccessfulResponse();
        void onFailure();
    }

    /**
     * In getAllPushSettings these methods are called once per request that finishes, not once
     * overall, so there can be up to three calls.
     */
    public interface OnGetAllPushNotificationsListener
    {
        void onSuccess();
        void onUnsuccessfulGet();
        void onFailure();
    }

    /**
     * In setAllPushSettings, onFailure also arrives alone and once when the connection check
     * fails, before any request is sent.
     */
    public interface OnSetAllPushNotificationsListener
    {
        void onSuccess();
        void onUnsuccessfulUpdate();
        void onFailure();
    }

    // ---------------------------------------------------------------------------------------------

    //endregion /Listener Interfaces/

    //region Push Popup Dialog Settings
    // ---------------------------------------------------------------------------------------------
    //  Push Popup Dialog Settings
    // ---------------------------------------------------------------------------------------------

    /*
        Returns true if the push popup seen flag has been stored.
     */
    public boolean hasSeenPushPopup()
    {
        // contains is true once any value has been stored, so calling setHasSeenPushPopup(false)
        // still makes this return true.
        return prefs.contains("has_seen_push_popup");
    }

    /**
     * Stores whether the push popup dialog has been seen.
     * @param hasSeen has been seen status
     */
    public void setHasSeenPushPopup(boolean hasSeen)
    {
        prefs.edit().putBoolean("has_seen_push_popup", hasSeen).apply();
    }

    // ---------------------------------------------------------------------------------------------

    //region Local Internal Settings
    // ---------------------------------------------------------------------------------------------
    //  Local -- Get/Set for local settings
    // ---------------------------------------------------------------------------------------------

    // New Voicemail -- Gets/Sets the local setting for a new voicemail required push.
    public void setLocalShowNewVoicemailPush(boolean showPush)
    {
        // apply() changes the in-memory value at once and writes it to disk in the background, so
        // a getter called right afterwards sees the new value.
        prefs.edit().putBoolean("push_new_voicemail", showPush).apply();
    }

    public boolean getLocalShowNewVoicemailPush()
    {
        // Defaults to false when nothing has been stored, like every other local getter in this
        // class.
        return prefs.getBoolean("push_new_voicemail", false);
    }


    // Missed Call -- Gets/Sets the local setting for a missed call required push.
    private void setLocalShowMissedCallPush(boolean showPush)
    {
        // Private, so outside this class the missed call flag changes only through the
        // server-backed setters and the getter.
        prefs.edit().putBoolean("push_missed_calls", showPush).apply();
    }

    public boolean getLocalShowMissedCallPush()
    {
        return prefs.getBoolean("push_missed_calls", false);
    }


    // Left Queue -- Gets/Sets the local setting for a left queue required push.
    private void setLocalShowLeftQueuePush(boolean showPush)
    {
        // Private like the missed call setter. Queue get and set, and their rollbacks, are the
        // only writers.
        prefs.edit().putBoolean("push_left_queue", showPush).apply();
    }

    public boolean getLocalShowLeftQueuePush()
    {
        return prefs.getBoolean("push_left_queue", false);
    }


    // Transfer -- Gets/Sets the local setting for a transfer required push.
    public void setLocalShowTransferPush(boolean showPush)
    {
        // Public, so callers can change the cached transfer flag without a server request.
        prefs.edit().putBoolean("push_transfer", showPush).apply();
    }

    public boolean getLocalShowTransferPush()
    {
        return prefs.getBoolean("push_transfer", false);
    }


    // Call Group -- Gets/Sets the local setting for a call group required push.
    public void setLocalShowCallGroupPush(boolean showPush)
    {
        // Stored under its own key. No server request in this class reads or writes this flag.
        prefs.edit().putBoolean("push_call_group", showPush).apply();
    }

    public boolean getLocalShowCallGroupPush()
    {
        return prefs.getBoolean("push_call_group", false);
    }

    // ---------------------------------------------------------------------------------------------

    //endregion /Local Internal Settings/
}
