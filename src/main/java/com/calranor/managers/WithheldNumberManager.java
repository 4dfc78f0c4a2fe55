/*
 * Reads and sets, on the backend, whether withheld caller numbers are revealed, using enqueued
 * Retrofit calls. A singleton holds the application context for the version and status-code
 * handling in APIResponse. Each call reports through its own listener: success, an unsuccessful
 * HTTP response, or a transport failure. Here the listener hears about an unsuccessful response
 * before handleStatusCodes runs.
 */
package com.calranor.managers;

import android.content.Context;

import com.calranor.dashboard.api.RevealCallerIdState;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.interfaces.BackendApi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithheldNumberManager {
    private Context context;

    private static WithheldNumberManager withheldNumberManager = null;

    public static WithheldNumberManager getInstance(Context context) {
        if (withheldNumberManager == null)
            withheldNumberManager = new WithheldNumberManager(context.getApplicationContext());
        return withheldNumberManager;
    }

    private WithheldNumberManager(Context context) {
        this.context = context;
    }

    public void getWithheldNumberState(final OnGetWithheldNumberStateListener listener) {
        Call<RevealCallerIdState> revealCallerIdStateCall = BackendApi.getInstance().getRevealCallerIdState();
        revealCallerIdStateCall.enqueue(new Callback<RevealCallerIdState>() {
            @Override
            public void onResponse(Call<RevealCallerIdState> call, Response<RevealCallerIdState> response) {
                APIResponse.checkVersion(response, context);
                // The RevealCallerIdState body is handed over without being checked.
                if (response.isSuccessful()) listener.onSuccessfulResponse(response.body());
                else {
                    // The listener is told before status handling. Any UI reaction to the error
                    // therefore comes before what handleStatusCodes does.
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<RevealCallerIdState> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    public void setWithheldNumberState(boolean state, final OnSetWithheldNumberStateListener listener) {
        // The new boolean is sent wrapped in the same RevealCallerIdState type that the read
        // returns.
        Call<ResponseBody> revealCallerIdStateCall = BackendApi.getInstance().setRevealCallerIdState(new RevealCallerIdState(state));
        revealCallerIdStateCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) listener.onSuccessfulResponse();
                else {
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                // Transport errors are logged and reported without detail. The listener cannot
                // tell a cancel from a network error.
                listener.onFailure();
            }
        });
    }

    public interface OnGetWithheldNumberStateListener {

        void onSuccessfulResponse(RevealCallerIdState callerIdState);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    public interface OnSetWithheldNumberStateListener {

        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure();
    }
}
