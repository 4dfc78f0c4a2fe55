/*
 * Hosts the voicemail screen: a toolbar showing the current phone number, a top-left control that
 * is either a dashboard button or a notifications icon, and a fragment area holding either the
 * list overview or the threaded voicemail view, chosen by a stored setting. changeUser is the
 * central path: it stores the chosen number in PhoneNumberManager, swaps the fragment, updates the
 * subtitle, and refreshes the top-left control once the user's modules load. It runs on creation,
 * when a number is picked in the account dialog, and from onResume when the view setting has
 * changed since the last load. The activity also blanks the screen during earpiece playback
 * through startProximity and stopProximity, and on creation runs version, contacts-permission,
 * rating and push-popup checks.
 */
package com.calranor.vvm.activities.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.calranor.bulkactions.threadedvoicemail.ThreadedVoicemailFragment;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.dashboard.adapters.AccountAdapter;
import com.calranor.dashboard.api.User;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.dashboard.utils.ContactUtils;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.dashboard.views.AccountDialog;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.interfaces.ProximityListener;
import com.calranor.managers.ContactManager;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.PermissionManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.managers.PushSettingsManager;
import com.calranor.managers.VersionManager;
import com.calranor.managers.VoicemailSettingsManager;
import com.calranor.models.PhoneNumber;
import com.calranor.notifications.NotificationBulkActivity;
import com.calranor.uihelpers.NotificationBadgeHelper;
import com.calranor.uihelpers.PushNotificationsDialogHelper;
import com.calranor.uihelpers.VersionDialogHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.OutputUtils;

public class VoicemailMainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, RecyclerClickListener, SensorEventListener, ProximityListener {
    /**
     * Intent extra keys: when the boolean under CHANGE_CURRENT_NUMBER is true on a fresh launch,
     * the string under CURRENT_NUMBER becomes the current number before the first fragment is
     * shown.
     */
    public static final String CHANGE_CURRENT_NUMBER = "changeCurrentNumber";
    public static final String CURRENT_NUMBER = "currentNumber";
    /**
     * Both the list overview and the threaded view are added under this one tag, the threaded
     * fragment's class name.
     */
    public static final String OVERVIEW_TAG = ThreadedVoicemailFragment.class.getName();

    @BindView(R.id.content_frame)
    LinearLayout content;

    @BindView(R.id.background)
    View background;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.fragment)
    FrameLayout contentFrame;

    @BindView(R.id.homeAsUpIcon)
    ImageView dashBtn;

    @BindView(R.id.toolbar_number_layout)
    View mToolbarArea;

    @BindView(R.id.subtitle)
    TextView mToolbarSubtitle;

    @BindView(R.id.notification_icon_layout)
    View notificationIcon;

    @BindView(R.id.notification_badge)
    FrameLayout notificationBadge;

    @BindView(R.id.notification_badge_count)
    TextView notificationBadgeCounter;

    @BindView(R.id.spinner_nav)
    Spinner spinner;

    private SensorManager mSensorManager;
    private AccountDialog mDialog;
    /**
     * Value of the threaded-view setting as of the last fragment load; onResume compares the
     * stored setting against it to detect a change.
     */
    private boolean threadedLayout;

    @Override
    public int getLayoutResourceId() {
        return R.layout.main_layout;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        spinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.spinner_color), PorterDuff.Mode.SRC_ATOP);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spinner.getLayoutParams();

        // Spinner size is 36x20 dp from Marshmallow up and 22x24 dp below, converted to pixels for
        // the screen density.
        if (SystemUtils.versionEqualOrAboveMarshmallow()) {
            layoutParams.width = SystemUtils.convertDpsToPixels(this, 36);
            layoutParams.height = SystemUtils.convertDpsToPixels(this, 20);
        }
        else {
            layoutParams.width = SystemUtils.convertDpsToPixels(this, 22);
            layoutParams.height = SystemUtils.convertDpsToPixels(this, 24);
        }

        spinner.setLayoutParams(layoutParams);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        threadedLayout = VoicemailSettingsManager.getInstance(this).getThreadedVoicemailViewEnabled();

        if (ModuleManager.getInstance(this).isModulesInitialized())
            // Modules are already loaded, so pick the top-left icon from the current user
            setTopLeftIcon();
        else {
            // Until modules load, the notifications icon is the default; the module callback in
            // changeUser corrects it later.
            dashBtn.setVisibility(View.GONE);
            notificationIcon.setVisibility(View.VISIBLE);
        }

        editor.putBoolean("first_time", false).apply();

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        dashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this activity is alone in its task, finishing would leave the app, so the
                // dashboard starts in a new task that clears this one; otherwise finish returns to
                // the screen underneath.
                if (isTaskRoot()) {
                    Intent goToDashboard = new Intent(VoicemailMainActivity.this, DashboardActivity.class);
                    goToDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(goToDashboard);
                }
                else
                    finish();
            }
        });

        notificationIcon.setOnClickListener(v -> {
            Intent intentSettings = new Intent(VoicemailMainActivity.this, NotificationBulkActivity.class);
            startActivity(intentSettings);
            // The badge is hidden as soon as the notifications screen opens; INVISIBLE keeps its
            // space in the toolbar layout.
            notificationBadge.setVisibility(View.INVISIBLE);
        });

        // The badge starts from the count of unread missed-call notifications in the notifications
        // database.
        int currentUnread = BaseApplication.getNotificationsDatabase().getUnreadMissedCallNotifications();
        NotificationBadgeHelper.setCount(notificationBadgeCounter, notificationBadge, currentUnread);


        mToolbarArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountDialog();
            }
        });
        final PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(this);

        // The null check applies the number from the intent only on first creation, so a recreated
        // activity keeps whatever number is current instead of reapplying the launch extra.
        if (savedInstanceState == null && getIntent().getBooleanExtra(CHANGE_CURRENT_NUMBER, false)) {
            phoneNumberManager.setCurrentNumber(getIntent().getStringExtra(CURRENT_NUMBER));
        }

        // Change user without animation on launch
        changeUser(phoneNumberManager.getCurrentNumber(), false);

        // A required update shows the blocking dialog and an optional one the available-version
        // dialog; no change and errors are ignored.
        VersionManager.getInstance(this).checkForNewVersion(new VersionManager.NewVersionListener() {
            @Override
            public void onNewVersionRequired(VersionManager.Version version) {
                VersionDialogHelper.showRequiredVersionDialog(VoicemailMainActivity.this);
            }

            @Override
            public void onNewVersionAvailable(VersionManager.Version version) {
                VersionDialogHelper.showAvailableVersionDialog(VoicemailMainActivity.this);
            }

            @Override
            public void onNoVersionChange() {
                // no-op
            }

            @Override
            public void onVersionError(String message) {
                // no-op
            }
        });
        PermissionManager permissionManager = PermissionManager.getInstance(this);
        if (permissionManager.hasPermission(PermissionManager.PermissionEnum.READ_CONTACTS)) {
            ContactManager.getInstance(this).initializeContactCache();
        }
        else {
            // Will initialize contact cache in onRequestPermissionResults
            permissionManager.checkPermission(this, PermissionManager.PermissionEnum.READ_CONTACTS);
        }

        // Both checks run on every onCreate, including recreation, and the rating check counts
        // those calls.
        performRatingsDialogCheck();
        showPushDialog();
    }

    private void showPushDialog() {
        PushSettingsManager pushSettingsManager = PushSettingsManager.getInstance(this);

        if (pushSettingsManager.hasSeenPushPopup()) {
            ; // no-op since user has seen the push popup before
        }
        else {
            PushNotificationsDialogHelper.showDialog(this);
        }
    }

    /**
     * Hides the content and paints the background black while the sensor reports something near;
     * any exception is logged to Crashlytics instead of thrown, so the sensor callback cannot
     * crash the activity.
     */
    public void turnOffScreen() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
            content.setVisibility(View.INVISIBLE);
            background.setBackgroundColor(Color.BLACK);
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Reverses turnOffScreen, showing the content again and restoring the themed background
     * colour.
     */
    public void turnOnScreen() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);

            background.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The screen is restored before the listener is removed, so the UI is never left blank once
     * sensing stops.
     */
    @Override
    public void stopProximity() {
        turnOnScreen();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void startProximity() {
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];

        // Blank the screen while the phone is held to the ear during earpiece playback
        if (OutputUtils.isOutputEarpiece()) {
            // Only an exact 0.0 reading counts as near; any other value, for example 5.0 from an
            // uncovered sensor, restores the screen.
            if (distance == 0.0)
                turnOffScreen();
            else
                turnOnScreen();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the activity always unregisters the sensor and restores the screen, even in the
        // middle of playback.
        stopProximity();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The setting is re-read on every resume so a change made on another screen rebuilds the
        // fragment; threadedLayout is updated afterwards to match.
        boolean checkLayout = VoicemailSettingsManager.getInstance(this).getThreadedVoicemailViewEnabled();

        if (checkLayout != threadedLayout) {
            // The user changed the settings for their view
            reloadVVM();
            threadedLayout = checkLayout;
        }
    }

    /**
     * A new adapter and dialog are built on each tap; the adapter gets this activity as its click
     * listener, so a pick lands in recyclerViewListClicked, which dismisses the dialog kept in
     * mDialog.
     */
    private void showAccountDialog() {
        final AccountAdapter mAccountAdapter = new AccountAdapter(VoicemailMainActivity.this, this);
        mDialog = new AccountDialog(VoicemailMainActivity.this);
        mDialog.setTransparentBackground(true);
        mDialog.setAdapter(mAccountAdapter);
        mDialog.show();
    }

    /**
     * Only user-initiated switches animate; onCreate passes false. The number is stored before the
     * fragment swap and shown in the subtitle after the commit.
     */
    private void changeUser(PhoneNumber number, boolean animation) {
        PhoneNumberManager.getInstance(this).setCurrentNumber(number);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (animation)
            transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left);

        // The setting is read fresh here rather than taken from threadedLayout, so this method
        // also serves the reload from onResume.
        if (!VoicemailSettingsManager.getInstance(this).getThreadedVoicemailViewEnabled())
            transaction.replace(R.id.fragment, VoicemailOverviewFragment.newInstance(), OVERVIEW_TAG);
        else {
            ThreadedVoicemailFragment fragment = new ThreadedVoicemailFragment();
            // The threaded fragment receives the launching intent's extras as its arguments; the
            // overview fragment is built with none.
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.fragment, fragment, OVERVIEW_TAG);
        }

        // commitAllowingStateLoss lets the swap run even after state has been saved, at the cost
        // that it may not survive state restoration.
        transaction.commitAllowingStateLoss();

        mToolbarSubtitle.setText(number.getFormattedNumber());

        // The top-left control is refreshed once modules are set; on an error or a missing token
        // it keeps its current state.
        ModuleManager.getInstance(this).getUserAndDashboard(new ModuleManager.OnRetrieveModulesListener() {
            @Override
            public void onModulesSet(User user) {
                setTopLeftIcon();
            }

            @Override
            public void onModulesError() {

            }

            @Override
            public void onNoTokenFound(User user) {

            }
        }, null);
    }

    /**
     * Exactly one of the two controls is visible: voicemail-only users get the notifications icon,
     * everyone else the dashboard button.
     */
    private void setTopLeftIcon() {
        if (!ModuleManager.getInstance(VoicemailMainActivity.this).isCurrentUserVoicemailOnly()) {
            dashBtn.setVisibility(View.VISIBLE);
            notificationIcon.setVisibility(View.GONE);
        }
        else {
            dashBtn.setVisibility(View.GONE);
            notificationIcon.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each onCreate raises the stored counter until it reaches 10: launches one to ten read 0 to 9
     * and write 1 to 10, and the eleventh reads 10, sets the shown flag and displays the dialog,
     * after which the check does nothing.
     */
    private void performRatingsDialogCheck() {
        // Should we show the ratings dialog?
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(VoicemailMainActivity.this);

        boolean ratingsDialogShown = sharedPreferences.getBoolean("ratingsDialogShown", false);

        if (!ratingsDialogShown) {
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(VoicemailMainActivity.this).edit();
            final int ratingsCount = sharedPreferences
                    .getInt("ratingsKey", 0);
            if (ratingsCount < 10) {
                editor.putInt("ratingsKey", ratingsCount + 1);
                editor.apply();
            }

            if (ratingsCount >= 10) {
                // The flag is written before the dialog appears, so it is shown once whether the
                // user rates or chooses not now.
                editor.putBoolean("ratingsDialogShown", true);
                editor.apply();

                new RoundedDialog(VoicemailMainActivity.this)
                        .setButtonsColorRes(R.color.dialog_button_text_color_dark)
                        .setMessage(R.string.review_dialog_message)
                        .setTitle(R.string.thanks_a_lot)
                        .setNegativeButton(R.string.not_now, null)
                        .setPositiveButton(R.string.rate_app, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                                // The rate button opens a fixed store listing through an
                                // ACTION_VIEW intent.
                                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calranor.vvm.fullrate"));
                                startActivity(rateIntent);
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array means the request was interrupted and nothing is done;
        // otherwise only the first result is checked.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case PermissionManager.PERMISSIONS_REQUEST_READ_CONTACTS:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Contacts are loaded and the cache is built here for the case where
                        // onCreate had to ask for READ_CONTACTS.
                        ContactUtils.loadContacts(this);
                        ContactManager.getInstance(this).initializeContactCache();
                    }
                    break;

                case PermissionManager.PERMISSIONS_REQUEST_WRITE_FILES:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    }
                    break;
            }
        }
    }

    /**
     * Rebuilds the fragment for the same number, with animation, to match the current view
     * setting.
     */
    private void reloadVVM() {
        changeUser(PhoneNumberManager.getInstance(this).getCurrentNumber(), true);
    }

    @Override
    public void recyclerViewListClicked(View v, int position, Object object) {
        // The item must be a PhoneNumberSpinnerItem; mDialog is set in showAccountDialog, the only
        // place in this class where an adapter with this listener is created.
        changeUser(((PhoneNumberSpinnerItem) object).getPhoneNumber(), true);
        mDialog.dismiss();
    }
}
