/*
 * Reacts to a refreshed Firebase instance token by sending the current token to the backend once
 * for each phone number stored in the local database. Each upload is a blocking Retrofit call
 * authorised with that number's stored auth token. A non-2xx response is logged and passed to
 * APIResponse for status-code handling, and an I/O failure is routed to the same callback's
 * onFailure. Exceptions raised while reading the token or the number list are reported to
 * Crashlytics rather than propagated.
 */
package com.calranor.vvm.services;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.api.RegistrationId;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Register with GCM
        updateRegistrationIDs();
    }

    private void updateRegistrationIDs() {
        try {
            String currentToken = FirebaseInstanceId.getInstance().getToken();
            AppUtils.log(this, "Registered with GCM");
            // With no stored numbers the loop does nothing and the token is not sent anywhere.
            for (PhoneNumber phoneNumber : BaseApplication.getPhoneNumbersDatabase().getPhoneNumbers()) {
                putRegistrationId(phoneNumber, currentToken);
            }
        } catch (Exception e) {
            // A runtime exception from any upload also lands here and ends the loop, so numbers
            // after the failing one are not updated in this refresh.
            Crashlytics.logException(e);
        }
    }

    private void putRegistrationId(final PhoneNumber phoneNumber, final String registrationId) {
        // Each number is sent with its own stored auth token, and the call runs synchronously on
        // the service's worker thread, so results are handled before this method returns.
        final Call<ResponseBody> request = BackendApi.getInstanceWithoutAuthenticator()
                .putRegistrationId(BaseApplication.getAuthTokensDatabase().getAuthToken(phoneNumber), new RegistrationId(registrationId));
        // Built as a Retrofit Callback but invoked directly below, so onResponse and onFailure run
        // on the calling thread.
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            AppUtils.log(this, "Added registration ID for " + phoneNumber + ": " + registrationId);
                        } else {
                            AppUtils.log(this, "Failed to add registration ID for " + phoneNumber + ": " + registrationId);
                            APIResponse.handleStatusCodes(FirebaseIDService.this, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        AppUtils.log(this, t.getMessage());
                    }
                };
        try {
            callback.onResponse(request, request.execute());
        } catch (IOException e) {
            callback.onFailure(request, e);
        }
	}
}
