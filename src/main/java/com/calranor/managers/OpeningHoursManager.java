/*
 * Fetches opening-hours data from the backend asynchronously and hands each result to a listener
 * supplied by the caller. One lazily created instance keeps the application context, which every
 * response handler uses for the API version check and for status-code handling. Each fetch
 * enqueues a Retrofit call. When an HTTP response arrives, the version is checked first. A
 * successful status then passes the body to onSuccessfulResponse, and any other status goes
 * through the shared status handler before onUnsuccessfulResponse. A call that fails without a
 * response is logged and reported through onFailure.
 */
package com.calranor.managers;

import android.content.Context;

import com.calranor.callerhandling.api.Week;
import com.calranor.dashboard.api.OpeningHoursSettings;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.interfaces.BackendApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpeningHoursManager
{
    private Context context;
    private static OpeningHoursManager openingHoursManager = null;

    private OpeningHoursManager(Context context)
    {
        this.context = context;
    }

    /**
     * Creates the shared instance on the first call only, and later calls ignore their argument.
     * Keeping getApplicationContext() rather than the passed context stops the long-lived
     * singleton from holding on to an Activity.
     */
    public static OpeningHoursManager getInstance(Context context)
    {
        if (openingHoursManager == null)
        {
            openingHoursManager = new OpeningHoursManager(context.getApplicationContext());
        }

        return openingHoursManager;
    }

    public void getOpeningHoursSettings(final OnGetOpeningHoursSettingsListener listener)
    {

        final Call<OpeningHoursSettings> call = BackendApi.getInstance().getOpeningHoursSettings();

        call.enqueue(new Callback<OpeningHoursSettings>()
        {
            @Override
            public void onResponse(Call<OpeningHoursSettings> call, Response<OpeningHoursSettings> response)
            {
                // The version check runs before the status test, so it sees every HTTP response,
                // whether successful or not.
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    // Retrofit gives a null body for 204 and 205 replies, so a listener can
                    // receive null here even on success.
                    listener.onSuccessfulResponse(response.body());
                }
                else
                {
                    // Status-code handling happens before the listener is told, so any side
                    // effects of the handler come first.
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<OpeningHoursSettings> call, Throwable t)
            {
                // Inside the anonymous Callback, this refers to the callback object, not to the
                // manager, so the log is tagged with the callback.
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * Follows the same steps as the settings fetch, but for the weekly schedule. For one call,
     * only one of the three listener methods runs.
     */
    public void getOpeningHoursWeek(final OnGetOpeningHoursWeekListener listener)
    {

        final Call<Week> call = BackendApi.getInstance().getOpeningHoursWeek();

        call.enqueue(new Callback<Week>()
        {
            @Override
            public void onResponse(Call<Week> call, Response<Week> response)
            {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    listener.onSuccessfulResponse(response.body());
                }
                else
                {
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<Week> call, Throwable t)
            {
                 AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * Retrofit calls exactly one of onResponse or onFailure for each call. So each request ends in
     * exactly one of these three methods: success with the body, unsuccessful after status
     * handling, or failure when no response came back.
     */
    public interface OnGetOpeningHoursSettingsListener
    {
        void onSuccessfulResponse(OpeningHoursSettings openingHoursSettings);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    public interface OnGetOpeningHoursWeekListener
    {
        void onSuccessfulResponse(Week week);

        void onUnsuccessfulResponse();

        void onFailure();
    }

}
