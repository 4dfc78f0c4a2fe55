/*
 * Drives the settings screens through their views against the test backend. It covers four cases:
 * this phone revoking its own login, the server refusing a push-setting change, the transfer push
 * row for a user with no queue module, and the start screen of a voicemail-only user. Each test
 * signs in with a set of modules and sets the matching dashboard tiles on the backend before
 * opening any screen. It then clicks real views and polls with waitUntil for backend or app state,
 * because requests complete off the main thread.
 */
package com.calranor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.calranor.vvm.activities.select_number.SelectNumberActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules and error paths under the settings jobs: own-device revoke, refused push changes, start screen. */
public class SettingsRulesTest extends DashboardTestBase {

    /**
     * Opens the main settings and taps the notifications row. The activity that tap started is
     * returned, so callers get the push settings screen without checking its type.
     */
    private Activity openPushSettings() {
        Activity settings = openSettings();
        settings.findViewById(R.id.notiRel).performClick();
        return followStartedActivity();
    }

    /**
     * Reads a switch's checked state by id. The cast throws ClassCastException if the id names a
     * view that is not a SwitchCompat.
     */
    private static boolean checked(Activity activity, int switchId) {
        return ((SwitchCompat) activity.findViewById(switchId)).isChecked();
    }

    @Test
    public void revokingThisDeviceLogsOutButKeepsTheNumber() {
        signIn("VOICEMAIL", "DONOTDISTURB");
        backend.setDashboardTiles(PHONE, false, "voicemail", "doNotDisturb");
        Activity settings = openSettings();
        settings.findViewById(R.id.revokeRel).performClick();
        Activity devices = followStartedActivity();
        RecyclerView list = devices.findViewById(R.id.recyclerview);
        // Before any tap the list holds one row, this phone's device. Tapping it expands it, so
        // the list grows to two children, and index 1 is that device's login row.
        waitUntil("the device list", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        waitUntil("the device's login", () -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();

        // The dialog for this phone's own token has its own header and warns of log-out, unlike
        // the dialog shown for another device.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.delete_current_token_popup_header),
                ((TextView) confirm.findViewById(R.id.ld_title)).getText().toString());
        assertEquals("stand-in is the device you are using now. You will be logged out.",
                ((TextView) confirm.findViewById(R.id.ld_message)).getText().toString());
        confirm.findViewById(R.id.ld_btn_yes).performClick();

        // The restart to the splash screen and the cleared login state are checked only after the
        // server's token list for the number is empty. The stored number itself survives, which
        // the last assertion relies on.
        waitUntil("the token revoked", () -> backend.getTokens(PHONE).size() == 0);
        assertEquals(SplashActivity.class.getName(), className(nextStarted()));
        assertFalse(BaseApplication.isPhoneNumberConfirmed());
        assertFalse(BaseApplication.getAuthTokensDatabase().hasActiveTokens(new com.calranor.models.PhoneNumber(PHONE)));
        // The number stays stored, so the voicemail build offers it to sign in again.
        assertEquals(SelectNumberActivity.class.getName(), className(launch().getIntent()));
    }

    @Test
    public void pushChangeRefusedByServerIsRolledBack() throws Exception {
        signIn("VOICEMAIL", "DONOTDISTURB");
        backend.setDashboardTiles(PHONE, false, "voicemail", "doNotDisturb");
        // Voicemail push is on and missed-call push off on the server. The wait below therefore
        // ends once the screen has loaded these values, and the later tap tries to turn
        // missed-call push on.
        backend.put(PHONE, "/voicemail", "{\"sendPushOnVoicemail\":true,\"sendPushOnHangup\":false}");
        Activity push = openPushSettings();
        waitUntil("the server's settings", () -> checked(push, R.id.new_voicemail_push_switch));

        // The token is revoked from another device meanwhile: the server refuses the change.
        String token = BaseApplication.getAuthTokenForCurrentNumber();
        // The token is deleted on the backend with itself as the credential, so the app's next
        // settings request is refused.
        call("DELETE", "auth/tokens/" + token, token, null);
        push.findViewById(R.id.missed_calls_layout).performClick();

        // A refused change logs the app out and rolls back the tap. The switch, the stored
        // push_missed_calls preference and the description all stay at off, and the splash screen
        // is started.
        waitUntil("the log-out", () -> !BaseApplication.isPhoneNumberConfirmed());
        assertFalse(checked(push, R.id.missed_calls_switch));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("push_missed_calls", true));
        assertEquals(app().getString(R.string.push_missed_calls_description_off),
                ((TextView) push.findViewById(R.id.missed_calls_description)).getText().toString());
        assertEquals(SplashActivity.class.getName(), className(nextStarted()));
    }

    @Test
    public void transferPushForSwitchboardWithoutQueue() {
        signIn("VOICEMAIL", "CALLTRANSFER");
        backend.setDashboardTiles(PHONE, false, "voicemail", "callTransfer");
        // With only voicemail and call transfer, the transfer push row is still visible, and its
        // switch starts checked from the server value true.
        backend.put(PHONE, "/call/transfer/settings", "{\"sendPushWhenCanTransfer\":true}");
        Activity push = openPushSettings();
        assertEquals(View.VISIBLE, push.findViewById(R.id.transfer_push_layout).getVisibility());
        waitUntil("the server's transfer setting", () -> checked(push, R.id.transfer_push_switch));

        push.findViewById(R.id.transfer_push_layout).performClick();
        // The tap flips the server value to false. The switch is checked only after the backend
        // has stored it.
        waitUntil("the transfer setting stored", () -> !backend.get(PHONE, "/call/transfer/settings")
                .getAsJsonObject().get("sendPushWhenCanTransfer").getAsBoolean());
        assertFalse(checked(push, R.id.transfer_push_switch));
    }

    @Test
    public void voicemailOnlyUserStartsOnVoicemailWhateverTheStandardScreen() {
        signIn("VOICEMAIL");
        backend.setDashboardTiles(PHONE, false, "voicemail");
        // The stored start screen names do-not-disturb, a module this user lacks, yet the splash
        // still routes to voicemail.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("startupScreen", "doNotDisturb").commit();
        start(SplashActivity.class);
        assertEquals(VoicemailMainActivity.class.getName(), className(nextStarted()));
    }
}
