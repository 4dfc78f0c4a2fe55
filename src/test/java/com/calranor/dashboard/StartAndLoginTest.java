/*
 * Covers where the app goes at launch and how a number gets signed in. That includes splash
 * routing to login, intro, voicemail or dashboard, and login with a phone number and an SMS code.
 * It also covers the picker for stored numbers, the intro carousel, and the required and optional
 * update dialogs. Most tests start the splash screen, wait until it has started the next activity
 * and assert that activity's class. Stored numbers, tokens and preferences are set up beforehand
 * through the backend and BaseApplication, and read back afterwards.
 */
package com.calranor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calranor.dashboard.activities.login.LoginActivity;
import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.AppTest;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.intro.IntroScreenActivity;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.calranor.vvm.activities.select_number.SelectNumberActivity;
import com.calranor.vvm.services.DeleteAuthTokensIntentService;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Launch and routing, login with the SMS code, number picker, intro, version gate. */
public class StartAndLoginTest extends FreshAppTest {

    /**
     * Marks onboarding as done. Without this a signed-in user is routed to the intro instead, as
     * launchWithOnboardingPendingOpensIntro shows.
     */
    private void noOnboarding() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("show_onboard", false).commit();
    }

    /**
     * Starts the splash and polls until it has started an activity. Peeking leaves that intent
     * queued, so a later followStartedActivity or getNextStartedActivity can still take it.
     */
    private Intent routeFromSplash() {
        start(SplashActivity.class);
        waitUntil("the splash to route", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).peekNextStartedActivity();
    }

    /**
     * Compares component class names, so the intent must name an explicit class; an intent with no
     * component throws NullPointerException here.
     */
    private static void assertRoute(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    // ---- launch and routing ----

    @Test
    public void launchWithoutStoredNumberOpensLogin() {
        assertRoute(LoginActivity.class, routeFromSplash());
        Activity login = followStartedActivity();
        assertTrue(visibleText(login).contains(app().getString(R.string.need_help_login)));
    }

    @Test
    public void launchRoutesSignedInUsers() {
        // voicemail-only user: the voicemail screen, after the app fetched dashboard and user
        signIn("VOICEMAIL");
        backend.setDashboardTiles(PHONE, false, "voicemail");
        noOnboarding();
        // The route is requested only after the dashboard and user were fetched, so the current
        // user is already set once the route is known.
        assertRoute(VoicemailMainActivity.class, routeFromSplash());
        assertNotNull(DashboardUtils.getCurrentUser());
        // a user with more modules: the standard screen (dashboard by default)
        shadowOf(app()).clearNextStartedActivities();
        // With do-not-disturb added the user has more than one module, which sends them to the
        // standard screen, the dashboard by default.
        backend.addUser(PHONE, "VOICEMAIL", "DONOTDISTURB");
        backend.setDashboardTiles(PHONE, false, "voicemail", "doNotDisturb");
        assertRoute(DashboardActivity.class, routeFromSplash());
        Activity dashboard = followStartedActivity();
        assertTrue(visibleText(dashboard).toString(), visibleText(dashboard).contains(app().getString(R.string.module_donotdisturb)));
    }

    @Test
    public void launchWithOnboardingPendingOpensIntro() {
        signIn("VOICEMAIL");
        backend.setDashboardTiles(PHONE, false, "voicemail");
        assertRoute(IntroScreenActivity.class, routeFromSplash());
    }

    // ---- login ----

    @Test
    public void loginWithPhoneNumberAndSmsCode() {
        routeFromSplash();
        Activity login = followStartedActivity();
        EditText number = login.findViewById(R.id.enter_phone_number);
        // a wrong number is refused on the phone, before any request
        number.setText("1234567");
        login.findViewById(R.id.continue_button).performClick();
        waitIdle();
        assertEquals(String.format(app().getString(R.string.check_entered_phone_number), app().getString(R.string.operator)),
                ShadowToast.getTextOfLatestToast());
        assertNull(backend.getLastSmsCode(PHONE));

        // Eight digits pass, and the code step shows the formatted number. The code is read back
        // from the backend, so the test types the exact code that was issued.
        number.setText("12345678");
        login.findViewById(R.id.continue_button).performClick();
        EditText code = login.findViewById(R.id.enter_sms_code);
        waitUntil("the SMS code step", () -> code.getVisibility() == View.VISIBLE);
        assertTrue(visibleText(login).contains(new PhoneNumber(PHONE).getFormattedNumber()));
        code.setText(backend.getLastSmsCode(PHONE));
        login.findViewById(R.id.continue_button).performClick();
        // Entering the code restarts the splash. The single token on the server is the one stored
        // for the current number, and the current number is now PHONE.
        waitUntil("the splash again", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertRoute(SplashActivity.class, shadowOf(app()).getNextStartedActivity());

        JsonArray tokens = backend.getTokens(PHONE);
        assertEquals(1, tokens.size());
        assertEquals(tokens.get(0).getAsJsonObject().get("token").getAsString(), BaseApplication.getAuthTokenForCurrentNumber());
        assertTrue(PhoneNumberManager.getInstance(app()).getCurrentNumber().equalsNumber(new PhoneNumber(PHONE)));
    }

    // ---- number picker ----

    @Test
    public void pickLogOutAndAddNumbers() {
        String other = "87654321";
        backend.addUser(other, "VOICEMAIL");
        // A second number with its own token is stored before signIn, so two numbers exist on the
        // phone.
        BaseApplication.addAuthToken(backend.issueToken(other), new PhoneNumber(other));
        signIn("VOICEMAIL");
        // no current number: the voicemail build asks which stored number to use
        PhoneNumberManager.getInstance(app()).resetCurrentNumber();
        assertRoute(SelectNumberActivity.class, routeFromSplash());
        Activity picker = followStartedActivity();
        ListView list = picker.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());

        // log the other number out (confirm)
        int row = list.getAdapter().getItem(0).equals(new PhoneNumber(other).getFormattedNumber()) ? 0 : 1;
        list.getChildAt(row).findViewById(R.id.remove_number_button).performClick();
        Dialog dialog = latestDialog();
        assertTrue(text(dialog), text(dialog).contains(new PhoneNumber(other).getFormattedNumber()));
        // Confirming removes the number from the list and from the stored numbers, and starts
        // DeleteAuthTokensIntentService.
        dialog.findViewById(R.id.ld_btn_yes).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(nextStartedService(DeleteAuthTokensIntentService.class));
        assertFalse(BaseApplication.getPhoneNumbersDatabase().phoneNumberExists(new PhoneNumber(other)));

        // pick the remaining number: it becomes current and the app starts again
        shadowOf(list).performItemClick(0);
        assertRoute(SplashActivity.class, shadowOf(app()).getNextStartedActivity());
        assertTrue(PhoneNumberManager.getInstance(app()).getCurrentNumber().equalsNumber(new PhoneNumber(PHONE)));

        // add a number: the login screen
        picker.findViewById(R.id.add_new_number).performClick();
        assertRoute(LoginActivity.class, shadowOf(app()).getNextStartedActivity());
    }

    // ---- intro ----

    @Test
    public void introCarouselEndsOnVoicemail() {
        signIn("VOICEMAIL");
        backend.setDashboardTiles(PHONE, false, "voicemail");
        routeFromSplash();
        Activity intro = followStartedActivity();
        ViewPager pager = intro.findViewById(R.id.viewpager);
        View next = intro.findViewById(R.id.continue_button);
        // Setting page 1 directly acts as a swipe. Each tap of continue then advances one page, to
        // 2, 3 and 4 in turn.
        pager.setCurrentItem(1); // a swipe
        for (int page = 2; page < 5; page++) {
            next.performClick();
            waitIdle();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the button leaves the intro: voicemail opens, the intro finishes and
        // show_onboard is stored as false.
        next.performClick();
        assertRoute(VoicemailMainActivity.class, shadowOf(app()).getNextStartedActivity());
        assertTrue(intro.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("show_onboard", true));
    }

    // ---- version gate ----

    @Test
    public void requiredUpdateBlocksTheApp() {
        // A required newer version blocks the login screen with a dialog that cannot be cancelled.
        // Its positive button starts an ACTION_VIEW intent to the store page.
        backend.setNewerAppRequired("3.3.0");
        start(LoginActivity.class);
        Dialog dialog = latestDialog();
        assertTrue(text(dialog), text(dialog).contains(app().getString(R.string.app_update_required)));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.ld_btn_yes).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("play.google.com"));
    }

    @Test
    public void optionalUpdateIsAnnouncedOnce() {
        backend.setNewerAppAvailable("3.3.0");
        start(LoginActivity.class);
        Dialog dialog = latestDialog();
        assertTrue(text(dialog), text(dialog).contains(app().getString(R.string.app_update_available)));
        // The neutral button dismisses the dialog and stores the announced version under
        // last_version in the package-named preferences. That stored value keeps the dialog from
        // showing on the next start.
        dialog.findViewById(R.id.ld_btn_neutral).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("3.3.0", app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).getString("last_version", null));
        // Clearing the recorded dialogs means a null latest dialog proves that no dialog was shown
        // on the second start.
        ShadowDialog.reset();
        start(LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
