package com.calranor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
        code.setText(right.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.continue_button).performClick();
        waitUntil("the refusal", () -> app().getString(R.string.wrong_sms_code_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals("", BaseApplication.getAuthTokenForCurrentNumber());
        assertEquals(0, backend.getTokens(PHONE).size());

        code.setText(right);
        login.findViewById(R.id.continue_button).performClick();
        waitUntil("the splash", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(backend.getTokens(PHONE).get(0).getAsJsonObject().get("token").getAsString(),
                BaseApplication.getAuthTokenForCurrentNumber());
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
        long shown = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        assertEquals(1, shown);
        assertTrue(text(latestDialog()).contains(app().getString(R.string.app_update_required)));
    }
}
