/*
 * Runs the tablet switchboard screen. onCreate places seven fragments in their containers, sizes
 * the two custom layouts after the first layout pass, and wires header and not-in-call listeners.
 * Call-state broadcasts, received only between onResume and onPause, flow through
 * currentCallState, which toggles the caller view and timer and then re-broadcasts a queue update.
 * Key menu calls to KeyMenuManager report back as KeyMenuEvent or KeyMenuSettingsEvent on
 * EventBus, and the onEvent handlers refresh the views. mCallOngoing, mKeyMenuEnabled and
 * mUpdateKeyMenuQueueActiveViewVisible are the shared state that gates every view update.
 */
package com.calranor.tablet.switchboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.callerhandling.api.KeyMenuWithSpeak;
import com.calranor.callerhandling.model.KeyMenu;
import com.calranor.callerhandling.utils.KeyMenuUtils;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.managers.ContactManager;
import com.calranor.managers.KeyMenuManager;
import com.calranor.managers.PermissionManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.switchboard.utils.SwitchboardUtils;
import com.calranor.tablet.switchboard.events.AdminEvent;
import com.calranor.tablet.switchboard.events.KeyMenuEvent;
import com.calranor.tablet.switchboard.events.KeyMenuSettingsEvent;
import com.calranor.tablet.switchboard.layouts.CallerQueueLayout;
import com.calranor.tablet.switchboard.layouts.TabletSwitchboardLayout;
import com.calranor.vvm.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TabletSwitchboardActivity extends BaseActivity {

    /**
     * The three bound views are filled by ButterKnife.bind in onCreate through the generated
     * binding class, so they are null before that call.
     */
    @BindView(R.id.switchboard_layout)
    TabletSwitchboardLayout mTabletSwitchboardLayout;
    @BindView(R.id.switchboard_admin_layout)
    LinearLayout mTabletSwitchboardAdminLayout;
    @BindView(R.id.switchboard_caller_queue)
    CallerQueueLayout mCallerQueueLayout;

    /**
     * Holds the activity itself, set in onCreate, and is used as the Context for managers,
     * broadcasts and logging.
     */
    private Activity mContext;

    // Fragments
    private TabletSwitchboardHeaderFragment mHeaderFragment;
    /**
     * Only the fragments that later methods call are kept as fields; the active-queue and contacts
     * fragments live only in onCreate.
     */
    private TabletSwitchboardVRNotInCallFragment mVRNotInCallFragment;
    private TabletSwitchboardCallerFragment mCallerFragment;
    private TabletSwitchboardQueueFragment mQueueFragment;
    private TabletSwitchboardAdminFragment mAdminFragment;

    /**
     * Holds the height returned by initSwitchboardLayout on the first layout pass, and stays 0
     * until then; the caller queue layout gets it for init, show and hide.
     */
    private int mKeyMenuQueueActiveViewHeight;
    /**
     * Set only by currentCallState; while true, the not-in-call view is left unchanged by
     * setKeyMenuSettings and updateKeyMenuChanges.
     */
    private boolean mCallOngoing = false;

    /**
     * Cached copy of the locally stored key menu flag, refreshed in onCreate and in
     * updateKeyMenuChanges.
     */
    private boolean mKeyMenuEnabled = false;
    /**
     * Holds the last boolean returned by updateKeyMenuQueueActiveView. It starts false, so the
     * FCM_UPDATE_QUEUE case does nothing until updateKeyMenuChanges has stored true.
     */
    private boolean mUpdateKeyMenuQueueActiveViewVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Read before the layout listener is added, so the first layout pass sees the stored flag.
        mKeyMenuEnabled = KeyMenuUtils.getKeyMenuEnabledLocal(mContext);

        // Must run before the bound view fields are used below; binding on an activity looks the
        // views up in its window decor view.
        ButterKnife.bind(mContext);
        // Registration lets the @Subscribe onEvent methods receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);

        mHeaderFragment = new TabletSwitchboardHeaderFragment();
        TabletSwitchboardVRActiveQueueFragment activeVRQueueFragment = new TabletSwitchboardVRActiveQueueFragment();
        mVRNotInCallFragment = new TabletSwitchboardVRNotInCallFragment();
        mCallerFragment = new TabletSwitchboardCallerFragment();
        mQueueFragment = new TabletSwitchboardQueueFragment();
        TabletSwitchboardContactsFragment contactsFragment = new TabletSwitchboardContactsFragment();
        mAdminFragment = new TabletSwitchboardAdminFragment();

        // All seven fragments go in one transaction. commit only schedules it, so the fragments'
        // views do not exist yet when bindFragments runs, which only sets listeners on the
        // fragment objects.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.switchboard_header_container, mHeaderFragment)
                .replace(R.id.switchboard_key_menu_active_queue_container, activeVRQueueFragment)
                .replace(R.id.switchboard_key_menu_not_in_call_container, mVRNotInCallFragment)
                .replace(R.id.switchboard_caller_container, mCallerFragment)
                .replace(R.id.switchboard_queue_container, mQueueFragment)
                .replace(R.id.switchboard_transfer_container, contactsFragment)
                .replace(R.id.switchboard_admin_container, mAdminFragment)
                .commit();

        // Runs once after the first layout pass, when real sizes exist. It reads mKeyMenuEnabled
        // as it is at that moment, which starts from the locally stored flag unless an event has
        // already changed it.
        mTabletSwitchboardLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Stores the height that the caller queue listener below reads.
                        mKeyMenuQueueActiveViewHeight = mTabletSwitchboardLayout.initSwitchboardLayout(mKeyMenuEnabled);
                        // Removing the listener makes it one-shot; left in place, every later
                        // layout pass would re-initialise the layout.
                        mTabletSwitchboardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        mCallerQueueLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Reads the height stored by the switchboard layout listener. If this
                        // listener fires first, it receives 0, the field's default.
                        mCallerQueueLayout.initCallerQueue(mKeyMenuQueueActiveViewHeight);
                        mCallerQueueLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        bindFragments();
    }

    /**
     * The lambda argument t is ignored in both listeners.
     */
    public void bindFragments() {
        // reload the key menu
        mVRNotInCallFragment.setKeyMenuListener(t -> getKeyMenu());

        // turn on/off key menu mode
        mHeaderFragment.setKeyMenuSettingsListener((t, keyMenuEnabled) -> {

            // The header toggle goes through setKeyMenuSettings, which updates the view at once
            // and then sends the setting to the server.
            setKeyMenuSettings(keyMenuEnabled);

        });

    }



    @Override
    public void onResume() {
        super.onResume();

        // register local broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens for these three actions only while the activity is resumed, so
        // broadcasts sent while it is paused are not seen here.
        intentFilter.addAction("intent.action.FCM_CALL_STATE");
        intentFilter.addAction("intent.action.FCM_UPDATE_QUEUE");
        intentFilter.addAction("newCallAnswered");

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);

        // The key menu is fetched again on every resume. The result arrives later as a
        // KeyMenuEvent.
        getKeyMenu();
    }

    @Override
    public void onStart() {
        super.onStart();

        // get contacts
        checkContactsPermission();

        // check if we are already in a call when we start the activity
        SwitchboardUtils.checkIfInCall();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Matches the registration in onResume.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so this receiver can touch views and
     * fields directly.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            AppUtils.log(mContext,"onReceive() intent: " + action);

            // Intents without an action are ignored after logging.
            if (action == null) return;

            switch (action) {
                case "intent.action.FCM_CALL_STATE":


                    AppUtils.log(mContext,"notificationType: " + intent.getStringExtra("notificationType"));

                    // callIncoming and any unlisted type change nothing.
                    switch (intent.getStringExtra("notificationType")) {
                        case "callIncoming":

                            break;

                        case "callAnswered":    // a call was picked up
                            // The answered call's extras go to the caller fragment as its info
                            // source.
                            currentCallState(true, false, intent.getExtras());
                            break;

                        case "callEnded":

                            currentCallState(false, false, null);

                            //show only if queue is empty
                            if (mKeyMenuEnabled && mQueueFragment.isQueueEmpty() && !mCallOngoing) {
                                // After currentCallState(false, ...) just above, mCallOngoing is
                                // false, so this runs exactly when key menu mode is on and the
                                // queue is empty.
                                mTabletSwitchboardLayout.updateKeyMenuNotInCallView(mKeyMenuEnabled);
                            }

                            break;
                    }
                    break;

                case "newCallAnswered":
                    // Marks the call as new and passes no extras, unlike the callAnswered path.
                    currentCallState(true, true, null);
                    break;

                case "intent.action.FCM_UPDATE_QUEUE":
                    //show if no active call when queue is empty
                    if (mKeyMenuEnabled && mQueueFragment.isQueueEmpty() &&
                            !mCallOngoing && mUpdateKeyMenuQueueActiveViewVisible) {
                        // Runs only when key menu mode is on, the queue is empty, no call is
                        // ongoing and the active view flag is true; the returned boolean becomes
                        // the new flag value.
                        mUpdateKeyMenuQueueActiveViewVisible = mTabletSwitchboardLayout.updateKeyMenuQueueActiveView();
                    }

                    break;

            }
        }
    };

    /**
     *
     * @param callIsOngoing true or false
     * @param isNewCall whether the call was newly answered
     * @param bundle call data to pass to update caller view
     */
    private void currentCallState(boolean callIsOngoing, boolean isNewCall, Bundle bundle) {
        mCallOngoing = callIsOngoing;

        if (mCallOngoing) {
            // update caller view
            mCallerFragment.updateCallerInfo(isNewCall, bundle);

            // start call timer
            mCallerFragment.startTimerHandler();

            // show caller view
            mCallerQueueLayout.showCallerView(mKeyMenuQueueActiveViewHeight);

        } else {

            // stop call timer
            mCallerFragment.stopTimerHandler();

            // hide caller view
            mCallerQueueLayout.hideCallerView(mKeyMenuQueueActiveViewHeight);
        }

        // This action is one the receiver above listens for. While the activity is resumed, this
        // broadcast comes back to it after this method returns and runs the FCM_UPDATE_QUEUE case
        // with the new mCallOngoing. The "action" extra is not read in this class.
        Intent intent = new Intent("intent.action.FCM_UPDATE_QUEUE");
        intent.putExtra("action", 1);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty result array, as from a cancelled request, is ignored.
        if (grantResults.length > 0) {
            // Check for contacts permission request
            if (requestCode == PermissionManager.PERMISSIONS_REQUEST_READ_CONTACTS) {
                // If granted, get the contacts and phone number
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    // load contacts
                    updateContacts();

                    // The header's current number is set up only once contacts are readable.
                    mHeaderFragment.setupCurrentNumber();

                    // notify contact fragment to update views
                    LocalBroadcastManager.getInstance(TabletSwitchboardActivity.this).sendBroadcast(new Intent("contactsLoaded"));
                }
            }
        }
    }


    /**
     * Loads contacts now if READ_CONTACTS is held; otherwise it asks PermissionManager to check
     * it, and a grant reported with PERMISSIONS_REQUEST_READ_CONTACTS loads contacts in
     * onRequestPermissionsResult.
     */
    private void checkContactsPermission() {
        PermissionManager permissionManager = PermissionManager.getInstance(mContext);
        if (permissionManager.hasPermission(PermissionManager.PermissionEnum.READ_CONTACTS)) {

            // load contacts
            updateContacts();

        } else {
            permissionManager.checkPermission(mContext, PermissionManager.PermissionEnum.READ_CONTACTS);
        }
    }

    private void updateContacts() {
        // Refreshes the contact cache and then registers the app-wide contacts observer.
        ContactManager.getInstance(mContext).updateContactCache();
        BaseApplication.registerContactsObserver();
    }

    @Subscribe
    public void onEvent(KeyMenuSettingsEvent event){
        if (event.isSuccessful()){
            // On success, the setKeyMenuSettings callback has already written the local flag
            // before posting, so updateKeyMenuChanges reads the new value.
            updateKeyMenuChanges();
        } else {
            event.isConnected();
        }
    }

    @Subscribe
    public void onEvent(KeyMenuEvent event){
        if (event.isSuccessful()){

            // getKeyMenu's success callback stores both values before posting this event, so these
            // reads see the fresh data.
            String speakId = KeyMenuUtils.getSpeakId(mContext);
            KeyMenu keyMenu = KeyMenuUtils.getKeyMenu(mContext);

            // Only while key menu mode is on: a missing speak id or a menu with zero keys forces
            // key menu off and opens the dialog.
            if (KeyMenuUtils.getKeyMenuEnabledLocal(mContext) && (speakId.isEmpty() || keyMenu.getNumberOfKeys() == 0)){
                // Switching off goes through setKeyMenuSettings, which leads to a
                // KeyMenuSettingsEvent and so to updateKeyMenuChanges.
                setKeyMenuSettings(false);

                configureDialog();
            }

        } else {
            if(event.isConnected()){
                //do nothing
            } else {
                //do nothing
            }
        }
    }

    @Subscribe
    public void onEvent(AdminEvent event){
        // Shows or hides the admin layout as the event says.
        updateAdminView(event.isVisible());
    }

    /**
     * Swaps the switchboard and admin layouts. INVISIBLE keeps the hidden one's space in the
     * layout.
     */
    private void updateAdminView(boolean visible){
        if(visible){
            mTabletSwitchboardLayout.setVisibility(View.INVISIBLE);
            mTabletSwitchboardAdminLayout.setVisibility(View.VISIBLE);
        } else {
            mTabletSwitchboardLayout.setVisibility(View.VISIBLE);
            mTabletSwitchboardAdminLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update key menu, not in call, active queue and active view
     */
    public void updateKeyMenuChanges(){

        // Three cases. With key menu on, a non-empty queue and the flag false, the active view is
        // updated. With key menu off and the flag true, it is updated again. Otherwise, for
        // example key menu on with an empty queue, only the not-in-call view is refreshed, and
        // only when no call is ongoing.
        mKeyMenuEnabled = KeyMenuUtils.getKeyMenuEnabledLocal(mContext);

        if (mKeyMenuEnabled && !mQueueFragment.isQueueEmpty()
                && !mUpdateKeyMenuQueueActiveViewVisible) {

            mUpdateKeyMenuQueueActiveViewVisible = mTabletSwitchboardLayout.updateKeyMenuQueueActiveView();

        } else if ( !mKeyMenuEnabled && mUpdateKeyMenuQueueActiveViewVisible) {

            mUpdateKeyMenuQueueActiveViewVisible = mTabletSwitchboardLayout.updateKeyMenuQueueActiveView();

        } else {

            if(!mCallOngoing){
                mTabletSwitchboardLayout.updateKeyMenuNotInCallView(mKeyMenuEnabled);
            }
        }


    }

    private void configureDialog(){
        // The message embeds the contact name or number, and the bold span covers that many
        // characters. The neutral button only dismisses, and the positive button opens the admin
        // view.
        RoundedDialog dialog = new RoundedDialog(TabletSwitchboardActivity.this)
                .setTitle(R.string.switchboard_key_menu_mode_err_dialog_header)
                .setMessage(getString(R.string.switchboard_key_menu_mode_err_dialog_comment_open_app, getCurrentNumberOrName()))
                .setPartMessageBold(getCurrentNumberOrName().length(), Typeface.BOLD)
                .setNeutralButton(R.string.switchboard_key_menu_mode_err_dialog_open_app_cancel, null)
                .setPositiveButton(R.string.switchboard_key_menu_mode_err_dialog_open_app_configure, view -> updateAdminView(true));

        dialog.show();
        dialog.setTransparentBackground(true);
    }

    /**
     * Fetches the key menu. On success it stores the menu and speak id locally before posting, so
     * the KeyMenuEvent handler reads them. The three outcomes post events whose two flags are both
     * true, only the second true, or both false.
     */
    private void getKeyMenu(){
        KeyMenuManager.getInstance(mContext).getKeyMenu(new KeyMenuManager.OnGetKeyMenuListener(){
            @Override
            public void onSuccessfulResponse(KeyMenuWithSpeak keyMenuWithSpeak) {
                KeyMenu keyMenu = new KeyMenu(keyMenuWithSpeak);

                KeyMenuUtils.setKeyMenu(mContext, keyMenu);
                KeyMenuUtils.setSpeakId(mContext, keyMenuWithSpeak.getSpeakId());

                EventBus.getDefault().post(new KeyMenuEvent(true, true));
            }

            @Override
            public void onUnsuccessfulResponse() {
                EventBus.getDefault().post(new KeyMenuEvent(false, true));
            }

            @Override
            public void onFailure() {
                EventBus.getDefault().post(new KeyMenuEvent(false, false));
            }
        });
    }

    /**
     * Set key menu to be on or off
     * @param enabled - true or false
     */
    private void setKeyMenuSettings(boolean enabled){

        // The not-in-call view changes before the server answers, unless a call is ongoing. The
        // local flag is written only on a successful response.
        if(!mCallOngoing){
            mTabletSwitchboardLayout.updateKeyMenuNotInCallView(enabled);
        }

        KeyMenuManager.getInstance(mContext).setKeyMenuSettings(enabled, new KeyMenuManager.OnUpdateKeyMenuListener() {
            @Override
            public void onSuccessfulResponse() {
                // set local storage key menu enabled/disabled
                KeyMenuUtils.setKeyMenuEnabledLocal(mContext, enabled);
                EventBus.getDefault().post(new KeyMenuSettingsEvent(true, true));
            }

            @Override
            public void onUnsuccessfulResponse() {
                EventBus.getDefault().post(new KeyMenuSettingsEvent(false, true));
            }

            @Override
            public void onFailure() {
                EventBus.getDefault().post(new KeyMenuSettingsEvent(false, false));
            }
        });

    }

    /**
     * Returns the contact name when the current number matches a contact; otherwise it returns the
     * number's formatted form.
     */
    private String getCurrentNumberOrName(){
        ContactManager contactManager = ContactManager.getInstance(mContext);
        PhoneNumberManager phoneNumberManager =  PhoneNumberManager.getInstance(mContext);

        Contact contact = contactManager.getContactByNumber(phoneNumberManager.getCurrentNumber());
        String currentNumberOrName = contact != null ? contact.getName() : phoneNumberManager.getCurrentNumber().getFormattedNumber();

        return currentNumberOrName;
    }

    @Override
    public int getLayoutResourceId() {
        // Supplies this activity's layout resource through the BaseActivity override.
        return R.layout.tablet_switchboard_activity;
    }
}
