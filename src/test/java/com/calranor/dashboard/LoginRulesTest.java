/*
 * Login and start-up rules, each run on a fresh app. Some tests drive the login screen through its
 * phone number and SMS code steps using the code the backend sent. They check what the app stores
 * and starts and which tokens the backend issued or revoked. Others go through the number picker,
 * or through the splash with a required update.
 */
package com.calranor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calranor.dashboard.activities.login.LoginActivity;
import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.select_number.SelectNumberActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules under login and start-up: a wrong SMS code, the last number logged out, the required-update gate. */
public class LoginRulesTest extends FreshAppTest {

    @Test
    public void wrongSmsCodeIsRefusedAndTheRightOneStillSignsIn() {
        Activity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.enter_phone_number)).setText("12 34 56 78");
        login.findViewById(R.id.continue_button).performClick();
        EditText code = login.findViewById(R.id.enter_sms_code);
        waitUntil("the SMS code step", () -> code.getVisibility() == View.VISIBLE);
        String right = backend.getLastSmsCode(PHONE);
        // Picks a code sure to differ from the right one: "111111" when the right code is
        // "000000".
        code.setText(right.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.continue_button).performClick();
        waitUntil("the refusal", () -> app().getString(R.string.wrong_sms_code_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, code.getVisibility());
        // After a refusal no token is stored for the current number and the backend has issued
        // none.
        assertEquals("", BaseApplication.getAuthTokenForCurrentNumber());
        assertEquals(0, backend.getTokens(PHONE).size());

        // The same code step still accepts the right code after a wrong one; the stored token must
        // be the one the backend issued.
        code.setText(right);
        login.findViewById(R.id.continue_button).performClick();
        waitUntil("the splash", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(backend.getTokens(PHONE).get(0).getAsJsonObject().get("token").getAsString(),
                BaseApplication.getAuthTokenForCurrentNumber());
    }

    /** OkHttp refuses header values outside printable ASCII; the SIM header must not carry "ó" along. */
    @Test
    public void signInWorksWithANonAsciiSimOperatorName() {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow's operator name is what the app reads for the SIM; one issued token shows the
        // sign-in finished.
        shadowOf(telephony).setSimOperatorName("Telefónica");
        logInFromLauncher(PHONE);
        assertEquals(1, backend.getTokens(PHONE).size());
    }

    /** A rotation on the code step rebuilds the retained fragment's view: it must show the code step again. */
    @Test
    public void smsCodeStepSurvivesARotation() {
        // A controller rather than start, so the activity can be recreated as a rotation would.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        waitIdle();
        ((EditText) controller.get().findViewById(R.id.enter_phone_number)).setText("12 34 56 78");
        controller.get().findViewById(R.id.continue_button).performClick();
        waitUntil("the SMS code step", () -> controller.get().findViewById(R.id.enter_sms_code).getVisibility() == View.VISIBLE);
        // Rebuilds the activity in place; the code field must show again without repeating the
        // number step.
        controller.recreate();
        waitIdle();
        EditText code = controller.get().findViewById(R.id.enter_sms_code);
        assertEquals("the code field after the rotation", View.VISIBLE, code.getVisibility());
        code.setText(backend.getLastSmsCode(PHONE));
        controller.get().findViewById(R.id.continue_button).performClick();
        waitUntil("the splash", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, backend.getTokens(PHONE).size());
        // The test built this activity itself, so it takes it down.
        controller.pause().stop().destroy();
    }

    @Test
    public void loggingOutTheLastNumberLeadsToLogin() {
        signIn("VOICEMAIL");
        PhoneNumberManager.getInstance(app()).resetCurrentNumber();
        Activity picker = start(SelectNumberActivity.class);
        ListView list = picker.findViewById(R.id.listview);
        list.getChildAt(0).findViewById(R.id.remove_number_button).performClick();
        latestDialog().findViewById(R.id.ld_btn_yes).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK leaves no earlier screen under login; the number store must then be empty and
        // the token marked revoked.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(BaseApplication.getPhoneNumbersDatabase().getPhoneNumbers().isEmpty());
        assertEquals("revoked", BaseApplication.getAuthTokensDatabase().getAuthTokenState(
                backend.getTokens(PHONE).get(0).getAsJsonObject().get("token").getAsString()));
    }

    /** Every answer carries Newer-App-Required: the start shows the update dialog once, not once per answer. */
    @Test
    public void requiredUpdateDialogIsShownOnce() {
        signIn("VOICEMAIL");
        backend.setDashboardTiles(PHONE, false, "voicemail");
        backend.setNewerAppRequired("3.3.0");
        start(SplashActivity.class);
        waitUntil("the splash to route", () -> shadowOf(app()).peekNextStartedActivity() != null);
        // Counts only dialogs still showing, so copies stacked by repeated answers would push it
        // above 1.
        long shown = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        assertEquals(1, shown);
        assertTrue(text(latestDialog()).contains(app().getString(R.string.app_update_required)));
    }
}
