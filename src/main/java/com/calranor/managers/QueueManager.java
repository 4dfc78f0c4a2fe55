/*
 * Wraps the backend queue endpoints: reading and changing whether the queue feature is on, and
 * fetching the current list of queue items. Each is an asynchronous Retrofit call reported through
 * a listener with success, error code and failure methods. Unlike the push settings setters, these
 * calls do not touch local preferences. The queue_enabled flag changes only through the two local
 * methods, so callers must store a server result themselves.
 */
package com.calranor.managers;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.calranor.dashboard.api.QueueSettings;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.tablet.switchboard.models.QueueItemDTO;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QueueManager
{
    private static QueueManager queueManager;
    private Context context;

    private QueueManager(Context context)
    {
        this.context = context;
    }

    public static QueueManager getInstance(Context context)
    {
        // The first context wins. Later arguments are ignored, and only the application context is
        // kept.
        return queueManager = (queueManager == null)
                ? new QueueManager(context.getApplicationContext())
                : queueManager;
    }

    public void getQueueState(final OnGetQueueStateListener listener)
    {
        BackendApi.getInstance().getQueueSettings().enqueue(new Callback<QueueSettings>()
        {
            @Override
            public void onResponse(Call<QueueSettings> call, Response<QueueSettings> response)
            {
                // The version check runs on every HTTP response before success is tested.
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    // The body is passed through unchanged, and the local queue_enabled flag is
                    // not updated here.
                    listener.onSuccessfulResponse(response.body());
                }
                else
                {
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<QueueSettings> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    public void setQueueState(final boolean isEnabled, final OnSetQueueStateListener listener)
    {

        // There is no local write or rollback, so the stored flag stays as it was whatever the
        // outcome.
        BackendApi.getInstance().setQueueSettings(new QueueSettings(isEnabled)).enqueue(new Callback<ResponseBody>()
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
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    public void getQueue(final OnGetQueueListener listener)
    {
        BackendApi.getInstance().getQueue().enqueue(new Callback<List<QueueItemDTO>>()
        {
            @Override
            public void onResponse(Call<List<QueueItemDTO>> call, Response<List<QueueItemDTO>> response)
            {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    // The server's list goes straight to the listener, in the order it arrived.
                    listener.onSuccessfulResponse(response.body());
                }
                else
                {
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<List<QueueItemDTO>> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    public void setQueueSettingLocal(boolean isEnabled)
    {
        // Looks up the default preferences on each call instead of caching them. apply() makes the
        // value visible to getQueueSettingLocal at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("queue_enabled", isEnabled).apply();
    }

    public boolean getQueueSettingLocal()
    {
        // Reads false until a value has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("queue_enabled", false);
    }

    /**
     * For each request exactly one method is called: success with the body for a 2xx code,
     * unsuccessful for any other code, and failure when no response arrived.
     */
    public interface OnGetQueueStateListener
    {
        void onSuccessfulResponse(QueueSettings queueSettings);
        void onUnsuccessfulResponse();
        void onFailure();
    }

    public interface OnSetQueueStateListener
    {
        void onSuccessfulResponse();
        void onUnsuccessfulResponse();
        void onFailure();
    }

    public interface OnGetQueueListener
    {
        void onSuccessfulResponse(List<QueueItemDTO> queueList);
        void onUnsuccessfulResponse();
        void onFailure();
    }
}
