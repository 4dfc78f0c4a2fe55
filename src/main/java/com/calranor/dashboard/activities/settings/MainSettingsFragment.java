/*
 * Shows the main settings page and wires each row to its action: the standard screen picker, the
 * login, push notification, approved device and help screens, the app's system settings, the Wi-Fi
 * only toggle, and a logout confirmation. onCreateView binds the views, onViewCreated reads stored
 * state and attaches the listeners, and onResume refreshes the standard screen description so that
 * a choice made in StandardScreenActivity shows on return. The Wi-Fi only flag lives in the
 * default SharedPreferences under "prefWifiOnly". It is read once into a field and written back
 * through the kept editor whenever a state is pushed through updateWifiOnlyIcon.
 */
package com.calranor.dashboard.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.activities.help_prefs.HelpPreferences;
import com.calranor.dashboard.activities.login.LoginActivity;
import com.calranor.dashboard.activities.revoke_tokens.ApprovedDevicesActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.pushnotifications.PushNotificationsActivity;
import com.calranor.utils.CustomTypefaceSpan;
import com.calranor.vvm.R;

public class MainSettingsFragment extends Fragment {

    @BindView(R.id.standardRel)
    RelativeLayout mStandard;
    @BindView(R.id.wifiRel)
    RelativeLayout mWifiRel;
    @BindView(R.id.helpRel)
    RelativeLayout mHelp;
    @BindView(R.id.moreLoginsRel)
    RelativeLayout mMoreLogin;
    @BindView(R.id.logoutRel)
    RelativeLayout mLogout;
    @BindView(R.id.standardDescription)
    TextView mStandardDescription;
    @BindView(R.id.wifiSwitch)
    SwitchCompat mWifiSwitch;
    @BindView(R.id.permissionsRel)
    RelativeLayout permissionsRel;
    @BindView(R.id.notiRel)
    RelativeLayout notiRel;
    @BindView(R.id.wifiDescription)
    TextView mWifiDescription;
    @BindView(R.id.logOutDescription)
    TextView logOutDescription;
    @BindView(R.id.notificationDescription)
    TextView notificationDescription;
    @BindView(R.id.revokeRel)
    RelativeLayout mRevokeRel;

    /**
     * Captured in onViewCreated and then used by the listeners and helpers, so none of them may
     * run before that point.
     */
    private Context mContext;
    /**
     * Editor for the default preferences, kept so that each Wi-Fi switch change can be applied
     * without fetching the preferences again.
     */
    private SharedPreferences.Editor editor;
    /**
     * Local copy of the stored flag, which the row click flips; the switch and the saved
     * preference are updated through the check listener.
     */
    private boolean wifiOnly;
    private RoundedDialog logoutDialog;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.main_settings_fragment, container, false);
        // Kept so that onDestroyView can clear the bound view fields when the view goes away.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before checkIfVoicemailOnly and addListeners, because both use it.
        mContext = getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        // Defaults to false when the key has never been written.
        wifiOnly = sharedPreferences.getBoolean("prefWifiOnly", false);
        checkIfVoicemailOnly();

        PhoneNumberManager mPhoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        // Shows the current number under the logout row; the logout dialog shows the same
        // formatted number in bold.
        logOutDescription.setText(mPhoneNumberManager.getCurrentNumber().getFormattedNumber());
        addListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume rather than once, because the standard screen can change in
        // the picker opened from this page.
        updateStandardScreen();
    }

    private void checkIfVoicemailOnly() {
        ModuleManager moduleManager = ModuleManager.getInstance(mContext);
        boolean isVoicemailOnly = moduleManager.isCurrentUserVoicemailOnly();

        // Hides the standard screen row when the user is voicemail only or the brand is not
        // fullrate; otherwise the row keeps the visibility the layout gives it.
        if (isVoicemailOnly || !moduleManager.isBrandFullrate()) {
            mStandard.setVisibility(View.GONE);
        }
    }

    private void addListeners() {
        mStandard.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, StandardScreenActivity.class);
            mContext.startActivity(intent);
        });

        mLogout.setOnClickListener(view -> showLogoutDialog());

        mMoreLogin.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        });

        mWifiRel.setOnClickListener(view -> {
            // Setting the switch to the opposite of the field fires the check listener, which
            // stores the new value and updates the description; the field is then flipped to
            // match.
            mWifiSwitch.setChecked(!wifiOnly);
            wifiOnly = !wifiOnly;
        });

        mWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A setChecked call with the value the switch already holds does not notify
                // listeners again, so pushing isChecked back through updateWifiOnlyIcon only saves
                // the preference and does not loop.
                updateWifiOnlyIcon(isChecked);
                mWifiDescription.setText(isChecked ? mContext.getResources().getString(R.string.wifi_comment_on) : mContext.getResources().getString(R.string.wifi_comment_off));
            }
        });

        notiRel.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, PushNotificationsActivity.class);
            mContext.startActivity(intent);
        });

        mRevokeRel.setOnClickListener(
                view -> mContext.startActivity(new Intent(getActivity(), ApprovedDevicesActivity.class))
        );

        permissionsRel.setOnClickListener(view -> {
            AppUtils.openAppSettings(mContext);
        });

        mHelp.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, HelpPreferences.class);
            mContext.startActivity(intent);
        });
        // Runs after the check listener is attached. If the stored value differs from the switch's
        // current state, the listener fires and sets the matching description; the value is saved
        // in either case.
        updateWifiOnlyIcon(wifiOnly);

    }

    private void showLogoutDialog() {
        final String phoneNumber = PhoneNumberManager.getInstance(BaseApplication.getContext()).getCurrentNumber().getFormattedNumber();
        final String partA = getString(R.string.log_out_dialog_text1);
        // The leading space separates the number from the second part of the message; partA is
        // joined directly to the number.
        final String partB = " " + getString(R.string.log_out_dialog_text2);
        final String entireMessage = partA + phoneNumber + partB;

        final SpannableStringBuilder builder = new SpannableStringBuilder(entireMessage);
        Typeface boldType = TypefaceUtils.getExtraBoldFont(mContext);
        CustomTypefaceSpan boldSpan = new CustomTypefaceSpan("", boldType);

        // The bold span covers exactly the number: with a 12-character partA and an 8-character
        // number, it runs from index 12 up to, but not including, 20.
        builder.setSpan(boldSpan, partA.length(), partA.length() + phoneNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The neutral button's lambda reads the logoutDialog field, and this chain assigns that
        // field before the dialog is shown and any button can be pressed.
        logoutDialog = new RoundedDialog(mContext)
                .setTitle(R.string.i_signout_header)
                .setMessage(builder)
                .setNeutralButton(R.string.cancel, view -> logoutDialog.dismiss())
                .setPositiveButton(R.string.log_out_button_text, view -> BaseApplication.logOut(true, false, true));

        logoutDialog.show();
        logoutDialog.setTransparentBackground(true);
    }

    private void updateStandardScreen() {
        ModuleManager moduleManager = ModuleManager.getInstance(mContext);
        String standardModuleText = getStandardModuleText(moduleManager.getStandardScreen());
        mStandardDescription.setText(standardModuleText);
    }

    /**
     * Maps the stored standard screen to its description text. Any enum value not listed falls
     * through to the dashboard text, and a null value throws NullPointerException at the switch.
     */
    private String getStandardModuleText(ModuleManager.ModuleEnum anEnum) {
        switch (anEnum) {
            case DASHBOARD:
                return getString(R.string.standard_screen_description_dashboard);
            case SWITCHBOARD:
                return getString(R.string.standard_screen_description_switchboard);
            case VOICEMAIL:
                return getString(R.string.standard_screen_description_voicemail);
            case SETUP:
                return getString(R.string.standard_screen_description_setup);
            case CONVERSATIONS:
                return getString(R.string.standard_screen_description_conversations);
            case DONOTDISTURB:
                return getString(R.string.standard_screen_description_dnd);
        }
        return getString(R.string.standard_screen_description_dashboard);
    }


    private void updateWifiOnlyIcon(boolean checked) {

        // Skips the work when the switch is not bound; otherwise it sets the state and saves the
        // preference with apply, which writes asynchronously.
        if(mWifiSwitch != null) {
            mWifiSwitch.setChecked(checked);
            editor.putBoolean("prefWifiOnly", checked).apply();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the view fields bound in onCreateView; they stay null until the next view is
        // created.
        unbinder.unbind();
    }

}
