/*
 * Exercises each row of the settings screen opened from the dashboard: Wi-Fi only, push
 * notifications, approved devices, log-out, extra logins, app permissions, and help. Tests sign in
 * with modules, set the matching tiles on the backend, open the screen and click real views. They
 * then check what the app started, what it stored in preferences or its databases, and what the
 * backend holds. Backend reads are polled with waitUntil because the app talks to it off the main
 * thread. Rows in the device list shift as devices expand, so each test recounts children before
 * it taps an index.
 */
package com.calranor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calranor.dashboard.activities.help_prefs.HelpPreferences;
import com.calranor.dashboard.activities.help_prefs.WebsiteActivity;
import com.calranor.dashboard.activities.login.LoginActivity;
import com.calranor.dashboard.activities.revoke_tokens.ApprovedDevicesActivity;
import com.calranor.dashboard.activities.settings.MainSettingsActivity;
import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.models.PhoneNumber;
import com.calranor.pushnotifications.PushNotificationsActivity;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.calranor.vvm.services.DeleteAuthTokensIntentService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The settings reached from the dashboard's toolbar (the standard-screen setting runs in the Fullrate build: FullrateSettingsTest). */
public class SettingsTest extends DashboardTestBase {

    /**
     * The default shared preferences, where the settings rows keep flags such as prefWifiOnly and
     * has_seen_push_popup.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Reads a SwitchCompat's checked state by id; any other view type makes the cast fail.
     */
    private static boolean checked(Activity activity, int switchId) {
        return ((SwitchCompat) activity.findViewById(switchId)).isChecked();
    }

    /**
     * Text of a TextView found by id in an activity. The text(View) overload further down instead
     * reads the title of a device-list row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiOnlySwitchStopsDataOnMobile() {
        signIn("VOICEMAIL", "DONOTDISTURB");
        backend.setDashboardTiles(PHONE, false, "voicemail", "doNotDisturb");
        Activity settings = openSettings();
        // Wi-Fi only starts off. One tap on its row turns the switch and the preference on and
        // swaps the description; a second tap undoes all three.
        assertFalse(checked(settings, R.id.wifiSwitch));

        settings.findViewById(R.id.wifiRel).performClick();
        assertTrue(checked(settings, R.id.wifiSwitch));
        assertTrue(prefs().getBoolean("prefWifiOnly", false));
        assertEquals(app().getString(R.string.wifi_comment_on), text(settings, R.id.wifiDescription));

        // The phone is on mobile data: the device list is not fetched, the no-connection bar tells why.
        settings.findViewById(R.id.revokeRel).performClick();
        // With Wi-Fi only on, the device screen shows its no-connection bar and its list never
        // gets an adapter, so nothing was loaded.
        Activity devices = followStartedActivity();
        assertEquals(View.VISIBLE, devices.findViewById(R.id.no_connection_bar).getVisibility());
        assertNull(((RecyclerView) devices.findViewById(R.id.recyclerview)).getAdapter());

        settings.findViewById(R.id.wifiRel).performClick();
        assertFalse(prefs().getBoolean("prefWifiOnly", true));
        assertEquals(app().getString(R.string.wifi_comment_off), text(settings, R.id.wifiDescription));
    }

    @Test
    public void pushSettingsFromFirstRunPromptAndSettings() {
        signIn("VOICEMAIL", "CALLQUEUE", "CALLTRANSFER");
        backend.setDashboardTiles(PHONE, false, "voicemail", "callQueue", "callTransfer");
        // The server values are mixed: voicemail push on, missed-call push off, queue hang-up push
        // on, transfer push off. Because they are mixed, the all-notifications switch starts off.
        backend.put(PHONE, "/voicemail", "{\"sendPushOnVoicemail\":true,\"sendPushOnHangup\":false}");
        backend.put(PHONE, "/call-queue", "{\"sendPushOnHangup\":true}");
        backend.put(PHONE, "/call/transfer/settings", "{\"sendPushWhenCanTransfer\":false}");
        Activity dashboard = start(com.calranor.dashboard.activities.main.DashboardActivity.class);
        waitUntil("the voicemail tile", () -> "Voicemail".equals(
                ((TextView) tile(dashboard, 1).findViewById(R.id.title)).getText().toString()));
        // Tile index 1 is the voicemail tile, as the title check above confirms. Opening voicemail
        // for the first time shows the push prompt.
        tile(dashboard, 1).performClick();
        Activity voicemail = followStartedActivity();
        assertTrue(voicemail instanceof VoicemailMainActivity);

        // First run: the prompt leads to the push settings and is not shown again.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(prompt.getWindow().getDecorView()).contains(
                app().getString(R.string.push_notifications_dialog_title)));
        // Accepting the prompt records has_seen_push_popup, which keeps the prompt from showing
        // again, and then opens the push settings.
        prompt.findViewById(R.id.ld_btn_yes).performClick();
        assertTrue(prefs().getBoolean("has_seen_push_popup", false));
        Activity push = followStartedActivity();
        assertTrue(push instanceof PushNotificationsActivity);

        // The wait is for the two switches whose server values are true. The others must then be
        // off, and the transfer row is visible because call transfer is among the modules.
        waitUntil("the server's settings", () -> checked(push, R.id.new_voicemail_push_switch)
                && checked(push, R.id.left_queue_switch));
        assertFalse(checked(push, R.id.missed_calls_switch));
        assertFalse(checked(push, R.id.transfer_push_switch));
        assertFalse(checked(push, R.id.all_notifications_switch));
        assertEquals(View.VISIBLE, push.findViewById(R.id.transfer_push_layout).getVisibility());

        // Missed-call push is saved into the voicemail settings as sendPushOnHangup. The switch
        // and its description are checked only once the backend holds true.
        push.findViewById(R.id.missed_calls_layout).performClick();
        waitUntil("the missed-calls setting stored", () -> backend.get(PHONE, "/voicemail").getAsJsonObject()
                .get("sendPushOnHangup").getAsBoolean());
        assertTrue(checked(push, R.id.missed_calls_switch));
        assertEquals(app().getString(R.string.push_missed_calls_description_on), text(push, R.id.missed_calls_description));

        // All notifications turns every push type on. The wait keys on the transfer setting, the
        // only one still false. The voicemail and queue values are then checked to have stayed
        // true.
        push.findViewById(R.id.all_notifications_layout).performClick();
        waitUntil("all settings stored", () -> backend.get(PHONE, "/call/transfer/settings").getAsJsonObject()
                .get("sendPushWhenCanTransfer").getAsBoolean());
        assertTrue(checked(push, R.id.all_notifications_switch));
        assertTrue(checked(push, R.id.transfer_push_switch));
        JsonObject voicemailSettings = backend.get(PHONE, "/voicemail").getAsJsonObject();
        assertTrue(voicemailSettings.get("sendPushOnVoicemail").getAsBoolean());
        assertTrue(backend.get(PHONE, "/call-queue").getAsJsonObject().get("sendPushOnHangup").getAsBoolean());
    }

    @Test
    public void approvedDevicesListAndRevokeOne() throws Exception {
        signIn("VOICEMAIL", "DONOTDISTURB");
        backend.setDashboardTiles(PHONE, false, "voicemail", "doNotDisturb");
        // A second login for the same number from another device. The list then shows two devices,
        // and one can be revoked without logging this phone out.
        signInOtherDevice("Anna's iPhone", "com.calranor.vvm_ios");
        Activity settings = openSettings();
        settings.findViewById(R.id.revokeRel).performClick();
        Activity devices = followStartedActivity();
        assertTrue(devices instanceof ApprovedDevicesActivity);
        RecyclerView list = devices.findViewById(R.id.recyclerview);
        waitUntil("the device list", () -> list.getAdapter() != null && list.getChildCount() == 2);
        // Device names in reverse alphabetical order; this phone's own device first here.
        assertEquals(Arrays.asList("stand-in", "Anna's iPhone"), Arrays.asList(
                text(list.getChildAt(0)), text(list.getChildAt(1))));

        // Row 1 is the other device. Expanding it inserts its login row at index 2, whose device
        // type reads iOS, matching the ios app id that device signed in with.
        list.getChildAt(1).performClick();
        waitUntil("the device's login", () -> list.getChildCount() == 3);
        View login = list.getChildAt(2);
        assertEquals("iOS", ((TextView) login.findViewById(R.id.device_type)).getText().toString());
        login.performClick();
        // For another device the confirmation names that device and warns it will lose access,
        // while this phone stays signed in.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.revoke_device_access),
                ((TextView) confirm.findViewById(R.id.ld_title)).getText().toString());
        assertEquals("Anna's iPhone will be logged out and lose access to your voicemail.",
                ((TextView) confirm.findViewById(R.id.ld_message)).getText().toString());
        confirm.findViewById(R.id.ld_btn_yes).performClick();

        // Revoking leaves one token on the server, this phone's, and the list drops back to a
        // single device row.
        waitUntil("the device gone", () -> backend.getTokens(PHONE).size() == 1);
        waitUntil("the row gone", () -> list.getChildCount() == 1);
        assertEquals("stand-in", text(list.getChildAt(0)));
        assertTrue(BaseApplication.isPhoneNumberConfirmed());
    }

    @Test
    public void afterRevokingTheMiddleDeviceTheLastDevicesLoginStillNamesIt() throws Exception {
        signIn("VOICEMAIL", "DONOTDISTURB");
        backend.setDashboardTiles(PHONE, false, "voicemail", "doNotDisturb");
        // Three devices in total: this phone and the two added here. The list shows them at
        // indexes 0 to 2, and the device added last is at index 2.
        signInOtherDevice("Bo's Pixel", "com.calranor.vvm_android");
        signInOtherDevice("Anna's iPhone", "com.calranor.vvm_ios");
        openSettings().findViewById(R.id.revokeRel).performClick();
        RecyclerView list = followStartedActivity().findViewById(R.id.recyclerview);
        waitUntil("the device list", () -> list.getAdapter() != null && list.getChildCount() == 3);
        // Expanding the device at index 2 first gives four children, with its login row last.
        // Expanding index 1 then inserts that device's login at index 2 and shifts the index 2
        // device and its login to indexes 3 and 4.
        list.getChildAt(2).performClick();
        waitUntil("Anna's login", () -> list.getChildCount() == 4);
        list.getChildAt(1).performClick();
        waitUntil("Bo's login", () -> list.getChildCount() == 5);
        assertEquals("Bo's Pixel", text(list.getChildAt(1)));
        // The list scrolls to an expanded device a second later; the user taps after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Index 2 is the middle device's login. After that device is revoked, the list is this
        // phone, the remaining device, and its login. Index 2 is again a login row, and its dialog
        // must name the remaining device, not the revoked one.
        list.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ld_btn_yes).performClick();
        waitUntil("Bo's Pixel gone", () -> backend.getTokens(PHONE).size() == 2 && list.getChildCount() == 3);
        list.getChildAt(2).performClick();

        assertEquals("Anna's iPhone will be logged out and lose access to your voicemail.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ld_message)).getText().toString());
    }

    /**
     * Title text of a row in the approved-devices list; the row must contain an R.id.title view.
     */
    private static String text(View deviceRow) {
        return ((TextView) deviceRow.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void logOutCurrentNumberOrAddAnotherLogin() {
        signIn("VOICEMAIL", "DONOTDISTURB");
        backend.setDashboardTiles(PHONE, false, "voicemail", "doNotDisturb");
        Activity settings = openSettings();
        // The settings row shows the number as PhoneNumber formats it, and the log-out dialog
        // embeds that same string.
        String formatted = new PhoneNumber(PHONE).getFormattedNumber();
        assertEquals(formatted, text(settings, R.id.logOutDescription));

        // Adding another login only starts the login screen. This number stays signed in, so the
        // log-out below still applies to it.
        settings.findViewById(R.id.moreLoginsRel).performClick();
        assertEquals(LoginActivity.class.getName(), className(nextStarted()));

        settings.findViewById(R.id.logoutRel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("You are about to log out of " + formatted + " on this device.",
                ((TextView) confirm.findViewById(R.id.ld_message)).getText().toString());
        confirm.findViewById(R.id.ld_btn_yes).performClick();

        // Log-out restarts at the splash, clears the confirmed flag and removes the number from
        // the stored numbers.
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), className(restart));
        assertFalse(BaseApplication.isPhoneNumberConfirmed());
        assertTrue(BaseApplication.getPhoneNumbersDatabase().getPhoneNumbers().isEmpty());
        // The revoked token is deleted on the server by the service the log-out starts.
        Intent service = shadowOf(app()).getNextStartedService();
        // Other services may have been started earlier, so services are skipped until the
        // token-deleting one is reached.
        while (!DeleteAuthTokensIntentService.class.getName().equals(className(service))) {
            service = shadowOf(app()).getNextStartedService();
        }
        // Robolectric records started services without running them. The test therefore builds the
        // service from the captured intent and runs handleIntent itself, after which the server
        // token count falls to zero.
        Robolectric.buildIntentService(DeleteAuthTokensIntentService.class, service).create().handleIntent();
        waitUntil("the token revoked on the server", () -> backend.getTokens(PHONE).size() == 0);
        // With no number left stored, a new launch goes to login rather than to the number picker.
        assertEquals(LoginActivity.class.getName(), className(launch().getIntent()));
    }

    @Test
    public void permissionsRowOpensAppSettings() {
        signIn("VOICEMAIL", "DONOTDISTURB");
        backend.setDashboardTiles(PHONE, false, "voicemail", "doNotDisturb");
        Activity settings = openSettings();
        settings.findViewById(R.id.permissionsRel).performClick();
        Intent intent = nextStarted();
        // The permissions row opens the system app-details screen for this package, addressed by a
        // package: data URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app().getPackageName(), intent.getDataString());
    }

    @Test
    public void helpAndSupport() {
        signIn("VOICEMAIL", "DONOTDISTURB");
        backend.setDashboardTiles(PHONE, false, "voicemail", "doNotDisturb");
        Activity settings = openSettings();
        settings.findViewById(R.id.helpRel).performClick();
        Activity help = followStartedActivity();
        assertTrue(help instanceof HelpPreferences);
        assertEquals("Version 3.2.0 (162)", text(help, R.id.app_version));
        // The call row's description ends with clean_support_phone, while the dial intent tapped
        // below carries support_phone as its data.
        assertTrue(text(help, R.id.callDescription).endsWith(app().getString(R.string.clean_support_phone)));

        help.findViewById(R.id.callRel).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(app().getString(R.string.support_phone), dial.getDataString());
        // The website row's intent carries support_website as data. The privacy row instead opens
        // WebsiteActivity, titled privacy_policy and loading brand_policy_url in its WebView.
        help.findViewById(R.id.websiteRel).performClick();
        assertEquals(app().getString(R.string.support_website), nextStarted().getDataString());

        help.findViewById(R.id.privacyRel).performClick();
        Activity website = followStartedActivity();
        assertTrue(website instanceof WebsiteActivity);
        assertEquals(app().getString(R.string.privacy_policy), text(website, R.id.toolbar_title));
        assertEquals(app().getString(R.string.brand_policy_url),
                shadowOf((WebView) website.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
