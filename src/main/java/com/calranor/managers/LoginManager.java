/*
 * Runs a two-step phone number login: request an SMS PIN for a number, then exchange that PIN for
 * an auth token stored for the number. loginWithPhoneNumber checks connectivity, deletes any token
 * already stored for a known number, and calls the auth endpoint. The authentication id from that
 * response is kept in the singleton and is what authenticateUserByPin later sends with the PIN, so
 * the two calls must happen in that order. Error bodies are parsed with Gson into AuthError and
 * mapped, by status and then by error code, to strings handed to LoginListener or
 * UserAuthenticationListener. The onboarding flag is also kept here, in default shared
 * preferences.
 */
package com.calranor.managers;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.api.AuthError;
import com.calranor.dashboard.api.AuthResponse;
import com.calranor.dashboard.api.AuthToken;
import com.calranor.dashboard.api.Authentication;
import com.calranor.dashboard.api.PinAuthentication;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide singleton; the authentication id it holds links the SMS step to the PIN step.
 */
public class LoginManager {

    /**
     * Can be replaced through setContext. When it is null, successful responses in both network
     * calls are dropped without notifying the listener.
     */
    private Context context;
    /**
     * Cleared at the start of each SMS request and set only from a successful auth response.
     * authenticateUserByPin reads it as is, so running the PIN step before a successful SMS
     * request sends null.
     */
    private String authenticationId;

    private static LoginManager loginManager;

    private LoginManager(Context context) {
        setContext(context);
    }

    /**
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static LoginManager getInstance(Context context) {
        if (loginManager == null) {
            loginManager = new LoginManager(context.getApplicationContext());
        }
        return loginManager;
    }

    /**
     * Public so the context can be swapped after creation.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * If the phone number already has an auth token stored on the device, that token is removed.
     * In both cases the normal login flow is started (authentication and PIN from SMS).
     */
    public void loginWithPhoneNumber(PhoneNumber phoneNumber, final LoginListener loginListener) {
        PhoneNumberManager.getInstance(context).getCurrentNumber();

        // Login continues only when a connection is available (with the Wi-Fi-only setting on,
        // only on Wi-Fi). Otherwise it is reported as a network error.
        if (NetworkUtils.getConnectionState(context, false) != NetworkUtils.CONNECTION_STATE_OK) {
            loginListener.onLoginFailureNetworkError();
            return;
        }

        // A number not yet in the phone numbers database has no stored token to remove, so it goes
        // straight to the SMS request.
        boolean numberExists = BaseApplication.getPhoneNumbersDatabase().phoneNumberExists(phoneNumber);

        if (!numberExists) {
            loginListener.beforeGetSms();
            getSmsCode(phoneNumber, loginListener);
            return;
        }

        // For a known number the stored token is deleted before the new PIN is requested, so the
        // old session ends even if this login attempt fails later.
        String authToken = BaseApplication.getAuthTokensDatabase().getAuthToken(phoneNumber);
        BaseApplication.getAuthTokensDatabase().deleteAuthToken(authToken);

        // beforeGetSms runs on both paths, just before the request goes out.
        loginListener.beforeGetSms();
        getSmsCode(phoneNumber, loginListener);
    }

    private void getSmsCode(final PhoneNumber phoneNumber, final LoginListener loginListener) {
        // Only the number in international form is sent at this step; the second field stays null.
        Authentication authentication = new Authentication(phoneNumber.getNumberWithCountryCode(), null);

        AppUtils.log(this, "Phone number: " + phoneNumber.getNumberWithCountryCode());
        AppUtils.log(this, "auth()");

        // Cleared before the request, so a failed attempt leaves no id from an earlier number
        // behind.
        authenticationId = null;

        BackendApi.getInstance().auth(authentication).enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                if(response.isSuccessful()) {
                    if(context == null) return;

                    AuthResponse authResponse = response.body();

                    AppUtils.log(this, "auth() success");

                    // Kept for authenticateUserByPin, which sends it back with the PIN.
                    authenticationId = authResponse.getAuthenticationId();

                    loginListener.onPhoneNumberAuthSuccessAndSmsSent();
                } else {
                    // The error body is parsed and mapped by handlePhoneNumberAuthError. For 400
                    // and 403 the mapping reads authError.getCode(), so a body that parses to null
                    // also ends in the catch. There a generic auth error toast is shown and the
                    // listener is not called. Other statuses do not use the parsed body.
                    Gson gson = new Gson();

                    try {
                        AuthError authError = gson.fromJson(response.errorBody().string(), AuthError.class);
                        handlePhoneNumberAuthError(authError, response, loginListener);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Toast.makeText(context, R.string.auth_error, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                // A transport failure is reported the same way as having no connection before the
                // call.
                loginListener.onLoginFailureNetworkError();
                AppUtils.log(this, t.getMessage());
            }
        });
    }

    /**
     * Uses the application-wide context from BaseApplication instead of the stored one.
     */
    public void setNumberLoggedIn(PhoneNumber phoneNumber) {
        PhoneNumberManager.getInstance(BaseApplication.getContext()).setCurrentNumber(phoneNumber);
    }

    /**
     * Stored under "show_onboard"; doShowOnboard reads it back with true as default, so onboarding
     * shows until this is set to false.
     */
    public void setShowOnboarding(boolean showOnboarding) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_onboard", showOnboarding).apply();
    }

    public boolean doShowOnboard() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_onboard", true);
    }

    /**
     * Second step of the login; authenticationId must hold the id from the successful SMS request
     * for this same number. The SMS code is wrapped without any checks.
     */
    public void authenticateUserByPin(String smsCode, final PhoneNumber phoneNumber, final LoginManager.UserAuthenticationListener userAuthenticationListener) {
        AppUtils.log(this, "SMS auth code received");
        AppUtils.log(this, "Phone number: " + phoneNumber.getNumberWithCountryCode());
        AppUtils.log(this, "authPhonenumber()");

        final PinAuthentication pinAuthentication = new PinAuthentication(smsCode);

        // The same connection check applies as in loginWithPhoneNumber.
        if (NetworkUtils.getConnectionState(context, false) != NetworkUtils.CONNECTION_STATE_OK) {
            userAuthenticationListener.onNetworkFailure();
        } else {
            // The stored authentication id goes in the request path or parameters alongside the
            // PIN body.
            BackendApi.getInstance().authPhonenumber(authenticationId, pinAuthentication).enqueue(new Callback<AuthToken>() {
                @Override
                public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                    if(response.isSuccessful()) {
                        if(context == null) return;

                        AuthToken authToken = response.body();

                        AppUtils.log(this, "authPhonenumber() success");

                        handleSuccessfulAuth(authToken, phoneNumber, userAuthenticationListener);
                    } else {
                        // Every non-success status goes through handlePinAuthError first, then the
                        // status code is logged.
                        handlePinAuthError(response, userAuthenticationListener);

                        AppUtils.log(this, "authPhonenumber() error status code " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<AuthToken> call, Throwable t) {
                    AppUtils.log(this, t.getMessage());
                    userAuthenticationListener.onNetworkFailure();
                }
            });
        }
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a successful response without a usable token
     * is reported as a wrong code and nothing is stored.
     */
    private void handleSuccessfulAuth(AuthToken authToken, PhoneNumber phoneNumber, UserAuthenticationListener userAuthenticationListener) {
        String tokenString = authToken.getToken();

        if (!TextUtils.isEmpty(tokenString)) {
            // The listener hears of success only after the token has been handed to
            // BaseApplication for this number.
            BaseApplication.addAuthToken(tokenString, phoneNumber);
            userAuthenticationListener.onUserAuthenticationSuccess();
        } else {
            userAuthenticationListener.onUserAuthenticationFailure(context.getString(R.string.wrong_sms_code_try_again));
        }
    }

    /**
     * Maps the status first and, for 400 and 403, the server's error code. Example: 403 with
     * "WrongBrand" yields the same check-number message as 400 with "InvalidArgument". Unknown
     * codes under 400 or 403 give the generic auth error, and unlisted statuses such as 401 give
     * the generic try-again message.
     */
    private void handlePhoneNumberAuthError(AuthError authError, Response response, LoginListener loginListener) {
        int status = response.code();

        switch (status) {
            case 400:
                switch (authError.getCode()) {
                    case "InvalidArgument":
                        loginListener.onLoginFailure(String.format(context.getString(R.string.check_entered_phone_number), context.getString(R.string.operator))); // Invalid phone number
                        break;
                    default:
                        loginListener.onLoginFailure(String.format(context.getString(R.string.auth_error), context.getString(R.string.operator)));
                }
                break;
            case 403:
                switch (authError.getCode()) {
                    case "NoMorePins":
                        loginListener.onLoginFailure(context.getString(R.string.sms_codes_used_for_today));
                        break;
                    case "NewerAppRequired":
                        // The only case that uses the separate new-version callback instead of a
                        // message.
                        loginListener.onLoginFailureNewAppVersionRequired();
                        break;
                    case "WrongBrand":
                        loginListener.onLoginFailure(String.format(context.getString(R.string.check_entered_phone_number), context.getString(R.string.operator)));
                        break;
                    default:
                        loginListener.onLoginFailure(String.format(context.getString(R.string.auth_error), context.getString(R.string.operator)));
                }
                break;
            case 500:
                loginListener.onLoginFailure(context.getString(R.string.server_error));
                break;
            case 503:
                loginListener.onLoginFailure(context.getResources().getString(R.string.service_unavailable));
                break;
            case 504:
                loginListener.onLoginFailure(context.getResources().getString(R.string.gateway_timeout));
                break;
            default:
                loginListener.onLoginFailure(context.getResources().getString(R.string.error_occurred_try_again));
        }
    }

    /**
     * Only a 403 body is read further; every other status gives the generic something-went-wrong
     * message.
     */
    private void handlePinAuthError(Response response, UserAuthenticationListener userAuthenticationListener) {
        if(response == null) return;

        switch (response.code()) {
            case 403:
                AuthError authError = null;

                Gson gson = new Gson();
                try {
                    authError = gson.fromJson(response.errorBody().string(), AuthError.class);
                } catch (Exception e) {
                    // A read or parse error leaves authError null, which the next check turns into
                    // the generic message.
                    e.printStackTrace();
                }

                if (authError == null || authError.getCode() == null) {
                    userAuthenticationListener.onUserAuthenticationFailure(context.getString(R.string.something_went_wrong));
                    break;
                }

                String errorCode = authError.getCode();

                switch (errorCode) {
                    case "AuthenticationFailed":
                        userAuthenticationListener.onUserAuthenticationFailure(context.getString(R.string.wrong_sms_code_try_again));
                        break;
                    case "TooManyAuthenticationAttempts":
                        // This and NoMorePins are the only codes using the pin-error callback; the
                        // second argument is false here and true there.
                        userAuthenticationListener.onUserAuthenticationFailurePinError(context.getString(R.string.too_many_sms_attempts), false);
                        break;
                    case "NoMorePins":
                        userAuthenticationListener.onUserAuthenticationFailurePinError(context.getString(R.string.sms_codes_used_for_today), true);
                        break;
                    case "NewerAppRequired":
                        userAuthenticationListener.onNewVersionRequired();
                        break;
                    default:
                        userAuthenticationListener.onUserAuthenticationFailure(context.getString(R.string.something_went_wrong));
                }
                break;
            default:
                userAuthenticationListener.onUserAuthenticationFailure(context.getString(R.string.something_went_wrong));
        }
    }

    /**
     * Outcomes of the SMS request; onLoginFailure receives an already resolved message string.
     */
    public interface LoginListener {
        void onPhoneNumberAuthSuccessAndSmsSent();
        void onLoginFailure(String errorMessageResource);
        void onLoginFailureNetworkError();
        void onLoginFailureNewAppVersionRequired();
        void beforeGetSms();
    }

    /**
     * Outcomes of the PIN step; onNetworkFailure covers both a missing connection before the call
     * and a transport failure.
     */
    public interface UserAuthenticationListener {
        void onUserAuthenticationSuccess();
        void onUserAuthenticationFailure(String messageString);
        void onUserAuthenticationFailurePinError(String messageString, boolean display);
        void onNetworkFailure();
        void onNewVersionRequired();
    }

}
