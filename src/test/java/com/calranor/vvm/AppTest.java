package com.calranor.vvm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calranor.backend.BackendStandIn;
import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.models.PhoneNumber;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the app runs under Robolectric against the backend stand-in (one server for the
 * whole run, emptied before each test), and the helpers wait for the app's background calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    // Retrofit hands its callbacks to the main looper only on an Android VM, as it does on a phone.
    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected static final String PHONE = "12345678";
    protected static BackendStandIn backend;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** The app's singletons: each keeps a context, caches or the one database connection between tests. */
    private static final String[] SINGLETONS = {"dashboard.db.DatabaseHelper", "dashboard.utils.NotificationHelper",
            "bulkactions.BulkActionManager", "managers.AudioPlayerManager", "managers.CallGroupManager",
            "managers.ContactLoaderManager", "managers.ContactManager", "managers.ConversationManager",
            "managers.DoNotDisturbManager", "managers.KeyMenuManager", "managers.LoginManager",
            "managers.Lookup118Manager", "managers.ModuleManager", "managers.NotificationManager",
            "managers.OpeningHoursManager", "managers.OutboundNumberManager", "managers.PermissionManager",
            "managers.PhoneNumberManager", "managers.PushNotificationManager", "managers.PushSettingsManager",
            "managers.QueueManager", "managers.RecordingManager", "managers.UserManager", "managers.VersionManager",
            "managers.VoicemailDatabaseManager", "managers.VoicemailManager", "managers.VoicemailSettingsManager",
            "managers.WithheldNumberManager"};

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendStandIn();
            backend.start();
        }
        // A test in another Robolectric sandbox (another graphics mode) has its own stand-in: point the app here.
        BackendStandIn.pointAppHere();
        backend.reset();
        freshProcess();
        // A phone without a SIM answers "" here; Robolectric's default is null.
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("");
        shadowOf(telephony).setSimCountryIso("dk");
    }

    /** Each test runs as in a new process: the singletons start empty and the app opens its own databases. */
    private void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.calranor." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The support library's local broadcasts start empty too; else earlier tests' services and screens still receive.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        DashboardUtils.setCurrentUser(null);
        DashboardUtils.setCurrentFeatures(null);
        ((BaseApplication) app()).onCreate();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs PHONE in as the app does after the SMS code: the stand-in's user with these features, and its token. */
    protected void signIn(String... features) {
        backend.addUser(PHONE, features);
        BaseApplication.addAuthToken(backend.issueToken(PHONE), new PhoneNumber(PHONE));
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        waitIdle();
        return controller.get();
    }

    /**
     * From the launcher: signs phone in on the real login screen with the stand-in's SMS code and follows the app
     * through the splash to the screen it opens.
     */
    protected Activity logInFromLauncher(String phone) {
        start(SplashActivity.class);
        Activity login = followStartedActivity();
        ((EditText) login.findViewById(R.id.enter_phone_number)).setText(phone);
        login.findViewById(R.id.continue_button).performClick();
        EditText code = login.findViewById(R.id.enter_sms_code);
        waitUntil("the SMS code step", () -> code.getVisibility() == View.VISIBLE);
        code.setText(backend.getLastSmsCode(phone));
        login.findViewById(R.id.continue_button).performClick();
        followStartedActivity(); // the splash again, now signed in
        return followStartedActivity();
    }

    /** Starts the activity the app last asked to start, as the system would. */
    protected Activity followStartedActivity() {
        waitUntil("an activity to be started", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return start(shadowOf(app()).getNextStartedActivity());
    }

    /** Starts the activity an intent of the app names, as the system would. */
    protected Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, letting the stand-in answer and the app's clock move on
     * (50 ms a turn) in between; 10 s at most.
     */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending calls to the stand-in finish and their callbacks run. */
    protected void waitIdle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible text of a screen, one entry per shown TextView (buttons and fields included). */
    protected static List<String> visibleText(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    protected static List<String> visibleText(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
