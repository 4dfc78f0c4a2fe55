/*
 * Uploads the current Firebase token to the backend for the phone numbers chosen by the starting
 * intent: every stored number when the overwriteAll extra is true, otherwise the single number in
 * the phoneNumber extra. Nothing is sent when no token is available yet or the given number fails
 * validation. Each upload is a blocking Retrofit call made on the intent-service worker thread
 * with that number's own auth token. Exceptions other than I/O failures are reported to
 * Crashlytics.
 */
package com.calranor.vvm.services;

import android.app.IntentService;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.api.RegistrationId;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";
    /**
     * Intent extra key for the single number to register, read only when OVERWRITE_ALL is false or
     * absent.
     */
    public static final String PHONE_NUMBER = "phoneNumber";
    /**
     * Boolean intent extra key; true registers the token for every stored number.
     */
    public static final String OVERWRITE_ALL = "overwriteAll";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
	    try {
            String currentToken = FirebaseInstanceId.getInstance().getToken();
            // A null token means none is available yet, so the intent finishes without any
            // request.
            if (currentToken == null) {
                return;
            }
            AppUtils.log(this, "Registered with GCM");

            boolean overwrite = intent.getBooleanExtra(OVERWRITE_ALL, false);
            if (overwrite) {
                // A runtime exception for one number leaves the loop and goes to the catch below,
                // so later numbers are skipped.
                for (PhoneNumber phoneNumber : BaseApplication.getPhoneNumbersDatabase().getPhoneNumbers()) {
                    putRegistrationId(phoneNumber, currentToken);
                }
            } else {
                PhoneNumber phoneNumber = new PhoneNumber(intent.getStringExtra(PHONE_NUMBER));
                // Invalid numbers end the intent silently, without logging.
                if (!phoneNumber.isValidPhoneNumber()) {
                    return;
                }
                putRegistrationId(phoneNumber, currentToken);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void putRegistrationId(final PhoneNumber phoneNumber, final String registrationId) {
        // Synchronous on the worker thread: it uses the number's own stored auth token, and the
        // result is handled before onHandleIntent returns.
        final Call<ResponseBody> request = BackendApi.getInstanceWithoutAuthenticator()
                .putRegistrationId(BaseApplication.getAuthTokensDatabase().getAuthToken(phoneNumber), new RegistrationId(registrationId));
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            AppUtils.log(this, "Added registration ID for " + phoneNumber + ": " + registrationId);
                        } else {
                            AppUtils.log(this, "Failed to add registration ID for " + phoneNumber + ": " + registrationId);
                            APIResponse.handleStatusCodes(RegistrationIntentService.this, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        AppUtils.log(this, t.getMessage());
                    }
                };
        // Only an IOException from execute goes to onFailure; other exceptions propagate to the
        // catch in onHandleIntent.
        try {
            callback.onResponse(request, request.execute());
        } catch (IOException e) {
            callback.onFailure(request, e);
        }
	}
}
