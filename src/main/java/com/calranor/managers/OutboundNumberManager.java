/*
 * Reads and changes the caller's outbound number through the backend and reports each outcome to a
 * listener. One lazily created instance holds the application context, which is used for the
 * version check, status handling and toasts. The read follows the common steps: check the version,
 * then pass on the body or run the status handler, then call the matching listener method. The
 * write wraps the chosen PhoneNumber in an OutboundNumber body and treats a 403 reply on its own,
 * showing a short toast that the number is not permitted instead of running the generic status
 * handling.
 */
package com.calranor.managers;

import android.content.Context;
import android.widget.Toast;

import com.calranor.callerhandling.model.OutboundNumber;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OutboundNumberManager
{
    private Context context;
    private static OutboundNumberManager outboundNumberManager = null;

    private OutboundNumberManager(Context context)
    {
        this.context = context;
    }

    /**
     * The first call fixes the stored context, which is the application context, and later
     * arguments are ignored.
     */
    public static OutboundNumberManager getInstance(Context context)
    {
        if (outboundNumberManager == null)
        {
            outboundNumberManager = new OutboundNumberManager(context.getApplicationContext());
        }

        return outboundNumberManager;
    }

    public void getOutboundNumbers(final OnGetOutboundNumbersListener listener)
    {

        final Call<OutboundNumber> call = BackendApi.getInstance().getOutboundNumberSettings();

        call.enqueue(new Callback<OutboundNumber>()
        {
            @Override
            public void onResponse(Call<OutboundNumber> call, Response<OutboundNumber> response)
            {
                // The API version is checked on every HTTP response before the success test.
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful())
                {
                    // The body may be null for 204 or 205 replies, which Retrofit leaves without a
                    // body.
                    listener.onSuccessfulResponse(response.body());
                }
                else
                {
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<OutboundNumber> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    public void setOutboundNumber(final PhoneNumber phoneNumber, final OnSetOutboundNumbersListener listener)
    {
        // The request body is built from the phone number. The reply is a raw ResponseBody that is
        // never read, so only the status code matters.
        final Call<ResponseBody> call = BackendApi.getInstance().setCurrentOutboundNumber(new OutboundNumber(phoneNumber));

        call.enqueue(new Callback<ResponseBody>()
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
                    // A 403 only shows the toast and skips handleStatusCodes, so that handler's
                    // treatment of 403 never applies to this call. Every other failing status, for
                    // example 500, goes through the handler. In both branches the listener then
                    // gets onUnsuccessfulResponse.
                    if (response.code() == 403)
                    {
                        Toast.makeText(context, context.getString(R.string.outbound_error_non_permitted_number), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        APIResponse.handleStatusCodes(context, response);
                    }
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // this here is the anonymous Callback, not the manager.
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * Exactly one of these methods runs for each request, matching Retrofit's single onResponse or
     * onFailure.
     */
    public interface OnGetOutboundNumbersListener
    {
        void onSuccessfulResponse(OutboundNumber outboundNumber);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    /**
     * A successful set carries no data, because the reply body is ignored.
     */
    public interface OnSetOutboundNumbersListener
    {
        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure();
    }
}
