/*
 * Runs the services the splash starts at launch. Each test sets up sign-ins, auth tokens or cache
 * files, launches SplashActivity, then runs the queued IntentService synchronously through
 * runStartedService. Results are checked on the backend or on disk. FirebaseIDService is created
 * directly to drive a token refresh. Two numbers, PHONE and OTHER, show that the work is done per
 * number and that a failure for one number leaves the other untouched.
 */
package com.calranor.vvm.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.calranor.dashboard.FreshAppTest;
import com.calranor.dashboard.activities.login.LoginActivity;
import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.select_number.SelectNumberActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;

/** Push token registration, revoked-token sync and the audio cache trim, as the splash starts them. */
public class BackgroundServicesTest extends FreshAppTest {

    private static final String OTHER = "87654321";

    /**
     * Creates OTHER as a voicemail user on the server, stores its token in the app and returns the
     * token for later checks.
     */
    private String signInOther() {
        backend.addUser(OTHER, "VOICEMAIL");
        String token = backend.issueToken(OTHER);
        BaseApplication.addAuthToken(token, new PhoneNumber(OTHER));
        return token;
    }

    /** The splash's start-up services: the one of this type, run as the system would. */
    private <T extends IntentService> void runStartedService(Class<T> type) {
        // Takes the started-service intent of this type. handleIntent runs the service's work on
        // the test thread, but network calls it makes may still be pending when this returns.
        Intent intent = nextStartedService(type);
        assertNotNull(type.getSimpleName() + " was not started", intent);
        Robolectric.buildIntentService(type, intent).create().handleIntent();
    }

    private void launch() {
        start(SplashActivity.class);
    }

    @Test
    public void registersThePushTokenForEveryNumber() {
        // Installs an enabled package under the Play services name, so the app finds that package
        // present when it registers for push.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        playServices.applicationInfo.enabled = true;
        shadowOf(app().getPackageManager()).installPackage(playServices);
        signInOther();
        signIn("VOICEMAIL");
        launch();
        runStartedService(RegistrationIntentService.class);
        // The token sent for each number must be the one FirebaseInstanceId returns, for PHONE and
        // OTHER alike.
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        waitUntil("both registrations", () -> pushToken.equals(backend.getRegistrationId(PHONE))
                && pushToken.equals(backend.getRegistrationId(OTHER)));

        // Firebase hands out a new token: FirebaseIDService sends it for every number
        app().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE).edit().clear().commit();
        // After Firebase's stored preferences are cleared, getToken is expected to give a
        // different token, which onTokenRefresh must send for both numbers.
        String newToken = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(FirebaseIDService.class).create().get().onTokenRefresh();
        waitUntil("the new registrations", () -> newToken.equals(backend.getRegistrationId(PHONE))
                && newToken.equals(backend.getRegistrationId(OTHER)));
    }

    @Test
    public void anotherNumbersRefusedTokenLogsOnlyThatNumberOut() {
        // a token the server refuses for the other number
        BaseApplication.addAuthToken("0000" + "feedfeedfeedfeed", new PhoneNumber(OTHER));
        signIn("VOICEMAIL");
        String token = BaseApplication.getAuthTokenForCurrentNumber();
        // The refresh makes the app call the server for each number. The server refuses OTHER's
        // token, and the app drops only that token. PHONE's token stays current, and no activity
        // is started.
        Robolectric.buildService(FirebaseIDService.class).create().get().onTokenRefresh();
        waitUntil("the refused token to go", () -> BaseApplication.getAuthTokensDatabase().getAuthToken(new PhoneNumber(OTHER)).isEmpty());
        waitIdle();
        assertEquals("still signed in", token, BaseApplication.getAuthTokenForCurrentNumber());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // in the number picker, the other number leads to its login
        PhoneNumberManager.getInstance(app()).resetCurrentNumber();
        ListView list = start(SelectNumberActivity.class).findViewById(R.id.listview);
        // The picker's order is not assumed; the row is chosen by comparing item 0 with OTHER's
        // formatted number. Tapping it must open LoginActivity, since OTHER no longer has a token.
        shadowOf(list).performItemClick(list.getAdapter().getItem(0).equals(new PhoneNumber(OTHER).getFormattedNumber()) ? 0 : 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void revokedTokensAreDeletedOnTheServer() {
        // Three tokens are set up: OTHER's is known to the server but revoked locally, the stale
        // one belongs to a third number and is unknown to the server, and PHONE's stays active.
        String otherToken = signInOther();
        // a token the server no longer knows: its revoke is refused and it stays for the next run
        String stale = "0000" + "feedfeedfeedfeed";
        BaseApplication.addAuthToken(stale, new PhoneNumber("11223344"));
        BaseApplication.getAuthTokensDatabase().revokeAuthToken(stale);
        signIn("VOICEMAIL");
        // the other number was logged out while offline: its token is only marked revoked
        BaseApplication.getAuthTokensDatabase().revokeAuthTokensForPhoneNumber(new PhoneNumber(OTHER));
        launch();
        runStartedService(DeleteAuthTokensIntentService.class);
        waitUntil("the revoke", () -> backend.getTokens(OTHER).size() == 0);
        waitUntil("the local row to go", () -> "".equals(BaseApplication.getAuthTokensDatabase().getAuthTokenState(otherToken)));
        waitIdle();
        // The server refused the stale token's revoke, so it stays "revoked" locally. OTHER's row,
        // once its revoke succeeded, reads as an empty state. PHONE keeps its single server token.
        assertEquals("revoked", BaseApplication.getAuthTokensDatabase().getAuthTokenState(stale));
        assertEquals(1, backend.getTokens(PHONE).size());
    }

    /**
     * Creates a file of exactly the given length and moves its modification time back by ageMs.
     * The assertion fails the test if the filesystem refuses to set the time.
     */
    private static File file(File dir, String name, int bytes, long ageMs) throws Exception {
        File f = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(bytes);
        }
        assertTrue(f.setLastModified(System.currentTimeMillis() - ageMs));
        return f;
    }

    @Test
    public void trimsTheAudioCache() throws Exception {
        // Expected trim, worked through: m1, m2 and m3 total 8 MiB, newest first by age. Keeping
        // m1 and m2 gives 6 MiB, and adding m3's 2 MiB would make 8 MiB, over the 7 MiB the
        // assertion names, so m3 goes. m4 is small but 15 days old, past two weeks. The shared
        // file is 31 minutes old, past 30 minutes.
        long minute = 60_000, day = 24 * 60 * minute;
        int mb = 1024 * 1024;
        File cache = FileUtils.getCacheDir(app());
        File newest = file(cache, "m1", 4 * mb, minute);
        File newer = file(cache, "m2", 2 * mb, 2 * minute);
        File overLimit = file(cache, "m3", 2 * mb, 3 * minute);
        File tooOld = file(cache, "m4", 1000, 15 * day);
        File shared = FileUtils.getSharedVoicemailMessageFile(app());
        file(shared.getParentFile(), shared.getName(), 1000, 31 * minute);
        launch();
        runStartedService(CacheCleanupIntentService.class);
        assertTrue(newest.exists());
        assertTrue(newer.exists());
        assertFalse("over 7 MiB", overLimit.exists());
        assertFalse("older than two weeks", tooOld.exists());
        assertFalse("shared more than 30 minutes ago", shared.exists());
    }
}
