/*
 * Gives access to state about the signed-in user that is held elsewhere: the auth token for the
 * current number, the current User kept by DashboardUtils, and the stored phone numbers.
 * getInstance reuses one instance but replaces its context on every call, so
 * getSharedPreferencesForCurrentUser uses the context passed most recently.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calranor.dashboard.api.Features;
import com.calranor.dashboard.api.User;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.models.PhoneNumber;

public class UserManager {
    private Context context;
    private static UserManager userManager;

    private UserManager() {
    }

    /**
     * Unlike the other managers, this keeps the passed context as it is and overwrites it on every
     * call.
     */
    public static UserManager getInstance(Context context) {

        if (userManager == null) {
            userManager = new UserManager();
        }
        userManager.setContext(context);
        return userManager;
    }

    /**
     * Each constant carries a display string that toString returns in place of the constant name.
     */
    public enum Companies {
        YOUSEE("Yousee"),
        TELMORE("Telmore"),
        FULLRATE("Fullrate");

        private final String text;

        private Companies(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public String getCurrentNumberToken() {
        return BaseApplication.getAuthTokenForCurrentNumber();
    }

    public User getCurrentUser() {
        return DashboardUtils.getCurrentUser();
    }

    public void setCurrentUser(User currentUser) {
        DashboardUtils.setCurrentUser(currentUser);
    }

    /**
     * The current user is dereferenced directly, so one must have been set first.
     */
    public Features getUserFeatures() {
        return getCurrentUser().features;
    }

    public boolean hasPhoneNumbers() {

        return BaseApplication.getPhoneNumbersDatabase().getPhoneNumbers().size() != 0;
    }

    /**
     * A null token and an empty token both count as no token.
     */
    public boolean hasToken() {

        String currentNumberToken = getCurrentNumberToken();
        return !TextUtils.isEmpty(currentNumberToken);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The preferences file is named by the current number's toString, which gives each phone
     * number its own settings file.
     */
    public SharedPreferences getSharedPreferencesForCurrentUser() {
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(context);
        PhoneNumber currentNumber = phoneNumberManager.getCurrentNumber();

        return context.getSharedPreferences(currentNumber.toString(), Context.MODE_PRIVATE);
    }
}
