/*
 * Chooses and starts the first screen after sign-in, and starts the background services that
 * belong to login. checkPhoneNumberAndNavigateToStart looks at the user's phone numbers, token and
 * app flavour. With a token and a user it defers to returnIntent, which may in turn defer to
 * getStartingModule for the configured default screen. The chosen screen opens in a new, cleared
 * task.
 */
package com.calranor.uihelpers;

import android.content.Context;
import android.content.Intent;

import com.calranor.dashboard.activities.login.LoginActivity;
import com.calranor.dashboard.api.User;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.managers.LoginManager;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.UserManager;
import com.calranor.tablet.switchboard.TabletSwitchboardActivity;
import com.calranor.vvm.activities.intro.IntroScreenActivity;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.calranor.vvm.activities.select_number.SelectNumberActivity;
import com.calranor.vvm.services.CacheCleanupIntentService;
import com.calranor.vvm.services.DeleteAuthTokensIntentService;
import com.calranor.vvm.services.DownloadConversationsService;
import com.calranor.vvm.services.RegistrationIntentService;

public class LoginHelper {

    public static void checkPhoneNumberAndNavigateToStart(Context context, User user) {
        UserManager userManager = UserManager.getInstance(context);

        Intent intent = null;

        // Order of checks: with no numbers, go to login. With numbers and a token, a user leads to
        // returnIntent; without a user, the voicemail app goes to number selection and other apps
        // go to login. With numbers but no token, the same flavour test applies.
        if (!userManager.hasPhoneNumbers()) {
            // Has no assigned phone numbers
            intent = new Intent(context, LoginActivity.class);
        } else if (userManager.hasToken()) {
            // Has assigned phone numbers and a token
            if (user != null) {
                ModuleManager moduleManager = ModuleManager.getInstance(context);
                // The conversations download starts only in the voicemail app when the
                // CONVERSATIONS module is present, and it runs alongside the navigation.
                if (AppUtils.isVoicemailApp() && moduleManager.hasModule(ModuleManager.ModuleEnum.CONVERSATIONS)) {
                    context.startService(new Intent(context.getApplicationContext(), DownloadConversationsService.class));
                }
                intent = returnIntent(context, user);
            } else if (AppUtils.isVoicemailApp()) {
                intent = new Intent(context, SelectNumberActivity.class);
            } else {
                intent = new Intent(context, LoginActivity.class);
            }
        } else if (AppUtils.isVoicemailApp()) {
            // User has assigned phone numbers but no token
            // This will prompt the user to select a number
            intent = new Intent(context, SelectNumberActivity.class);
        } else {
            intent = new Intent(context, LoginActivity.class);
        }

        // Every branch above assigns an intent, so this check only matters when returnIntent or
        // getStartingModule give back null.
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK drops the existing task, so back cannot return to
            // earlier screens; NEW_TASK also lets a non-activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * In the switchboard app, opens the tablet switchboard when its modules are present. In other
     * apps, shows onboarding when needed, the voicemail screen for voicemail-only users, or else
     * the standard starting module.
     */
    private static Intent returnIntent(Context context, User user) {
        ModuleManager moduleManager = ModuleManager.getInstance(context);

        Intent intent = null;

        if (AppUtils.isSwitchboardApp()) {
            if (moduleManager.hasModulesForTabletSwitchboard()) {
                intent = new Intent(context, TabletSwitchboardActivity.class);
            } else {
                // Revokes the stored tokens for this number, then returns to login with
                // showUpgradeDialog set.
                BaseApplication.getAuthTokensDatabase().revokeAuthTokensForPhoneNumber(user.phoneNumber);

                intent = new Intent(context, LoginActivity.class);
                intent.putExtra("showUpgradeDialog", true);
            }
        } else {

            // Onboarding is shown only when LoginManager asks for it and isBrandFullrate is false.
            boolean needsOnboard = LoginManager.getInstance(context).doShowOnboard() && !moduleManager.isBrandFullrate();
            if (needsOnboard) {
                intent = new Intent(context, IntroScreenActivity.class);
            } else {

                if (moduleManager.isUserVoicemailOnly(user)) {
                    intent = new Intent(context, VoicemailMainActivity.class);
                } else {
                    intent = getStartingModule(context);
                }
            }
        }
        return intent;
    }

    private static Intent getStartingModule(Context context) {
        ModuleManager moduleManager = ModuleManager.getInstance(context);
        ModuleManager.ModuleEnum startingModule = moduleManager.getStandardScreen();
        // Voicemail-only users always start on VOICEMAIL whatever standard screen is configured;
        // everyone else gets getStandardScreen.
        ModuleManager.ModuleEnum mainModule = moduleManager.isCurrentUserVoicemailOnly() ? ModuleManager.ModuleEnum.VOICEMAIL : startingModule;
        return moduleManager.getStandardScreenAction(mainModule);
    }

    /**
     * Runs in a fixed order: push registration, only when Play Services are available; then the
     * auth-clearing check; then the cache cleanup and token deletion services.
     */
    public static void startLoginServicesAndCheckAuth(Context context) {
        // Register for push messaging when Play Services are available

        if (SystemUtils.checkPlayServices(context)) {
            Intent registerIntent = new Intent(context.getApplicationContext(), RegistrationIntentService.class);
            // The registration service receives overwriteAll set to true on every login.
            registerIntent.putExtra("overwriteAll", true);
            context.startService(registerIntent);
        }

        // Check if auth should be cleared
        BaseApplication.checkIfAuthShouldBeCleared();

        // Clears caches and revokes tokens
        context.startService(new Intent(context.getApplicationContext(), CacheCleanupIntentService.class));
        context.startService(new Intent(context.getApplicationContext(), DeleteAuthTokensIntentService.class));
    }
}
