/*
 * Shows three call methods as radio options and saves the picked one. Stored preferences decide
 * which option is checked at start, with the listener detached. A user pick is mapped to a call
 * method and an order, and the options are locked while CallGroupManager sends them to the server.
 * Success writes both values to preferences and finishes with them as the result. A refusal or
 * failure restores the stored option and unlocks the options.
 */
package com.calranor.callerhandling.activites.call_group;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.api.GroupNumberState;
import com.calranor.managers.CallGroupManager;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;

/**
 * Lets the user pick how the call group rings its members: all at once, one after another in the
 * determined order, or one after another in the intelligent order. The choice is saved on the
 * server and in the preferences CallGroupActivity reads, then returned as "callMethod" and
 * "orderBy".
 */
public class CallGroupSettingsActivity extends BaseActivity {

    /**
     * Values sent to the server and stored under "callMethod"; they are matched ignoring case when
     * read back.
     */
    private static final String CALL_METHOD_SIMULTANEOUSLY = "simultaneously";
    private static final String CALL_METHOD_SEQUENTIALLY = "sequentially";
    private static final String ORDER_BY_INTELLIGENT = "latestUnbridge";
    /**
     * Any order other than "latestUnbridge" is read as the determined order (CallGroupActivity),
     * and an unset order is stored as an empty value, so the determined order is sent as one.
     */
    private static final String ORDER_BY_DETERMINED = "";

    private RadioGroup mMethodGroup;
    private ProgressBar mProgressBar;
    private SharedPreferences preferences;

    /**
     * Held in a field so showStoredCallMethod can detach it and attach the same instance again.
     */
    private final RadioGroup.OnCheckedChangeListener mMethodChangedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            saveCallMethod(checkedId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        mMethodGroup = findViewById(R.id.call_method_group);
        mProgressBar = findViewById(R.id.progressBarSave);

        setToolbarTitle(getString(R.string.call_method_title));
        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(view -> finish());

        showStoredCallMethod();
    }

    /**
     * Checks the option stored by CallGroupActivity from the server state, with the listener
     * detached so nothing is sent.
     */
    private void showStoredCallMethod() {
        // With nothing stored the screen shows the simultaneous option. Because the call method is
        // tested first, a simultaneous method checks that option whatever orderBy holds. For
        // example, "sequentially" with "latestUnbridge" checks intelligent, and "sequentially"
        // with "" checks determined.
        String callMethod = preferences.getString("callMethod", CALL_METHOD_SIMULTANEOUSLY);
        String orderBy = preferences.getString("orderBy", ORDER_BY_DETERMINED);

        int checkedId;
        if (CALL_METHOD_SIMULTANEOUSLY.equalsIgnoreCase(callMethod)) {
            checkedId = R.id.call_method_simultaneously;
        } else if (ORDER_BY_INTELLIGENT.equalsIgnoreCase(orderBy)) {
            checkedId = R.id.call_method_intelligent;
        } else {
            checkedId = R.id.call_method_determined;
        }

        // Checking with the listener attached would call saveCallMethod and send the stored value
        // back to the server.
        mMethodGroup.setOnCheckedChangeListener(null);
        mMethodGroup.check(checkedId);
        mMethodGroup.setOnCheckedChangeListener(mMethodChangedListener);
    }

    private void saveCallMethod(int checkedId) {
        final String callMethod;
        final String orderBy;
        // Any id other than the first two, including the determined option, falls through to
        // sequential in determined order.
        if (checkedId == R.id.call_method_simultaneously) {
            callMethod = CALL_METHOD_SIMULTANEOUSLY;
            orderBy = ORDER_BY_DETERMINED;
        } else if (checkedId == R.id.call_method_intelligent) {
            callMethod = CALL_METHOD_SEQUENTIALLY;
            orderBy = ORDER_BY_INTELLIGENT;
        } else {
            callMethod = CALL_METHOD_SEQUENTIALLY;
            orderBy = ORDER_BY_DETERMINED;
        }

        // The options stay disabled until the server answers, so only one update is in flight.
        setOptionsEnabled(false);

        // The group's stored on/off state is sent unchanged, so changing the method does not
        // switch the group on or off.
        boolean enabled = preferences.getBoolean("callGroupActive", false);
        GroupNumberState groupNumberState = new GroupNumberState(enabled, "", callMethod, orderBy);

        CallGroupManager.getInstance(this).updateSettings(groupNumberState, new CallGroupManager.OnUpdateSettingsListener() {
            @Override
            public void onSuccessfulResponse() {
                // Preferences are only written after the server accepts, so they keep matching the
                // server state.
                preferences.edit()
                        .putString("callMethod", callMethod)
                        .putString("orderBy", orderBy)
                        .apply();

                Intent data = new Intent();
                data.putExtra("callMethod", callMethod);
                data.putExtra("orderBy", orderBy);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onUnsuccessfulResponse() {
                // The group already shows the new pick, so the stored option is checked again
                // without sending anything.
                showStoredCallMethod();
                setOptionsEnabled(true);
            }

            @Override
            public void onFailure() {
                showStoredCallMethod();
                setOptionsEnabled(true);
                NoConnectionBarHelper.showNoConnectionBar(CallGroupSettingsActivity.this);
            }
        });
    }

    /**
     * Each radio button is enabled or disabled on its own, because setting this on the RadioGroup
     * does not reach its children.
     */
    private void setOptionsEnabled(boolean enabled) {
        for (int i = 0; i < mMethodGroup.getChildCount(); i++) {
            mMethodGroup.getChildAt(i).setEnabled(enabled);
        }
        mProgressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.call_group_settings_activity;
    }
}
