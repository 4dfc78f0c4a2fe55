/*
 * Runs a two-step login. The user enters an eight-digit phone number, which is sent to the login
 * manager to request an SMS code. The screen then swaps to a code field, and a six-digit code is
 * sent for authentication; success opens the splash screen. mInterfaceState records which step is
 * showing and decides what the continue button, the keyboard Done action and back do. The instance
 * is retained and network callbacks can arrive after the views are unbound, so several callbacks
 * null-check the views and then only update the state. onViewCreated replays that state the next
 * time a view exists.
 */
package com.calranor.dashboard.activities.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dashboard.utils.ViewUtils;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.managers.LoginManager;
import com.calranor.managers.VersionManager;
import com.calranor.managers.VoicemailSettingsManager;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.uihelpers.VersionDialogHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.api.CallForward;

/**
 * This fragment is responsible for setting up the interface and handle the Login Process.
 */

public class LoginFragment extends Fragment {

    @BindView(R.id.linearText) LinearLayout mLinearText;
    @BindView(R.id.sentToTitle) TextView mSentToTitle;
    @BindView(R.id.sentTo) TextView mSentToText;

    @BindView(R.id.not_you) TextView notYouButton;
    @BindView(R.id.enter_phone_number) EditText mPhoneNumberTextField;
    @BindView(R.id.enter_sms_code) EditText mSmsCodeTextField;

    @BindView(R.id.login_close_button) ImageView mCloseButton;

    @BindView(R.id.continue_button) FrameLayout mContinueButton;

    @BindView(R.id.bottomLinear) LinearLayout mBottomLinear;
    @BindView(R.id.bottomLinear2) LinearLayout mBottomLinearTwo;

    @BindView(R.id.progress_bar) ProgressBar mProgressbar;
    @BindView(R.id.countryCode) TextView mCountryCode;
    @BindView(R.id.phoneLinear) LinearLayout mPhoneLinear;
    @BindView(R.id.helpIcon) ImageView mHelpIcon;

    /**
     * Bound with plain findViewById, so this stays null for layouts that have no line view;
     * onViewCreated checks for that before sizing it.
     */
    @Nullable @BindView(R.id.line) View mLine;

    public static final int NUMBER_STATE = 0;
    public static final int PIN_STATE = 1;

    /**
     * LoginActivity writes the arguments using its own constant with this name, so the two strings
     * must stay equal or the flag is never read.
     */
    public static final String SHOW_UPGRADE_DIALOG = "showUpgradeDialog";

    /**
     * Replaced in onAttach on every attach, so after the activity is recreated it points at the
     * new activity. Toasts, keyboard calls and the manager singletons all use it.
     */
    private Context mContext;

    /**
     * Set only when sendPhoneNumber accepts a number. showPinScreen reads its formatted form, so
     * the code step must not be shown before it is set.
     */
    private PhoneNumber mPhoneNumber;

    private Unbinder unbinder;

    /**
     * Kept across recreation because the instance is retained. Callbacks may change it while no
     * view exists.
     */
    private int mInterfaceState = NUMBER_STATE;

    /*
     * Fragment Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the step and the entered number across configuration changes while the view is
        // rebuilt; onViewCreated uses them to restore the code screen.
        setRetainInstance(true);

        // onAttach normally runs first and has already set this, so this only fills in a missing
        // context.
        if (mContext == null) {
            mContext = getActivity();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Asks the version manager about updates only while the fragment is attached. A required or
     * available version shows the matching dialog, while no change and errors are ignored. An
     * IllegalStateException raised during the call is logged rather than thrown.
     */
    private void checkAppVersion() {
        try {
            if (getActivity() != null && isAdded()) {
                VersionManager.getInstance(mContext).checkForNewVersion(new VersionManager.NewVersionListener() {
                    @Override
                    public void onNewVersionRequired(VersionManager.Version appVersion) {
                        VersionDialogHelper.showRequiredVersionDialog(mContext);
                    }

                    @Override
                    public void onNewVersionAvailable(VersionManager.Version appVersion) {
                        VersionDialogHelper.showAvailableVersionDialog(mContext);
                    }

                    @Override
                    public void onNoVersionChange() {
                        //DO NOTHING
                    }

                    @Override
                    public void onVersionError(String errorMessage) {
                        //DO NOTHING
                    }
                });
            }
        } catch (IllegalStateException e) {
            AppUtils.log(this, e.getMessage());
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.login_layout, container, false);

        // The returned unbinder is kept so onDestroyView can null every bound field.
        unbinder = ButterKnife.bind(this, view);

        // The same listener is used for the code field below, so the keyboard's Done key acts like
        // the continue button on either step.
        mPhoneNumberTextField.setOnEditorActionListener(mOnEditorActionListener);
        mPhoneNumberTextField.setFocusableInTouchMode(true);

        mHelpIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.help_icon_color));

        mSmsCodeTextField.setOnEditorActionListener(mOnEditorActionListener);

        notYouButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        mContinueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFabPress();
            }
        });


        mPhoneNumberTextField.post(new Runnable() {
            @Override
            public void run() {
            }
        });


        // Tapping anywhere on the phone row moves focus into the number field and opens the soft
        // keyboard for it.
        mPhoneLinear.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                mPhoneNumberTextField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mPhoneNumberTextField, 0);
            }
        });

        mBottomLinear.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.support_website)));
                startActivity(intent);
            }
        });

        // The close button shows only when at least one phone number is already stored, so a first
        // login cannot be dismissed. Switchboard builds always hide it.
        mCloseButton.setVisibility(BaseApplication.getPhoneNumbersDatabase().getPhoneNumbers().isEmpty() ? View.GONE : View.VISIBLE);

        if (AppUtils.isSwitchboardApp()) {
            mCloseButton.setVisibility(View.GONE);
        }

        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // Arguments stay with the fragment, so this dialog is shown each time the view is created
        // while the flag is true.
        Bundle bundle = getArguments();
        if(bundle != null) {
            boolean showUpgrade = bundle.getBoolean(SHOW_UPGRADE_DIALOG, false);
            if(showUpgrade) {
                showUpgradeSubscriptionDialog();
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, so the version prompt can appear again after a rotation.
        checkAppVersion();

        // Formats the number as it is typed, using the rules for country code DK. The spaces it
        // inserts are stripped again in sendPhoneNumber.
        PhoneNumberFormattingTextWatcher textWatcher = new PhoneNumberFormattingTextWatcher("DK");
        // This second field is never shown to the user; its wrap_content measurement is used to
        // set the visible number field's width.
        final EditText invisibleText = view.findViewById(R.id.enter_phone_number2);

        mPhoneNumberTextField.addTextChangedListener(textWatcher);
        mPhoneNumberTextField.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                mPhoneNumberTextField.setHint("");

                invisibleText.measure(0, 0);              //width must be 0 because we need the wrap_content width to grow to.
                int width1 = invisibleText.getMeasuredWidth();            //Edittext now has actual width
                mPhoneNumberTextField.measure(0, 0);
                mPhoneNumberTextField.getMeasuredWidth();

                mPhoneNumberTextField.getLayoutParams().width = width1;
            }
        });

        mPhoneNumberTextField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                if (mPhoneNumberTextField != null) {
                    mPhoneNumberTextField.setHint("");

                    invisibleText.measure(0, 0);              //width must be 0 because we need the wrap_content width to grow to.
                    int width1 = invisibleText.getMeasuredWidth();            //Edittext now has actual width
                    mPhoneNumberTextField.measure(0, 0);
                    mPhoneNumberTextField.getMeasuredWidth();

                    mPhoneNumberTextField.getLayoutParams().width = width1;

                    // The length includes the formatter's spaces. Eight digits grouped in pairs,
                    // as in 12 34 56 78, give 11 characters, so at that point the keyboard closes.
                    if (s.length() == 11) {
                        SystemUtils.hideSoftKeyboard(mContext, mPhoneNumberTextField);
                    }
                }
            }
        });

        mSmsCodeTextField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                // Six is the only length confirmPin accepts, so the keyboard closes as soon as a
                // full code is typed.
                if (s.length() ==  6) {
                    SystemUtils.hideSoftKeyboard(mContext, mSmsCodeTextField);
                }
            }
        });

        // For package names that do not contain "get", the optional divider line is sized to the
        // measured width of the phone row.
        if (!mContext.getPackageName().contains("get")) {
            if (mLine != null) {
                mPhoneLinear.measure(0, 0);
                int width = mPhoneLinear.getMeasuredWidth();
                mLine.getLayoutParams().width = width;
            }
        }

        // Restores the code step after recreation, or after onPhoneNumberAuthSuccessAndSmsSent
        // only recorded the state because the views were unbound.
        if (mInterfaceState == PIN_STATE) {
            showPinScreen();
        }

    }

    /*
     * Fragment Lifecycle
     */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view. Callbacks that arrive later see null fields, which is why they
        // check. Calling unbind a second time throws.
        unbinder.unbind();
    }

    /*
     * Keyboard triggers
     */

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            // Only the Done action is handled; returning false for any other action leaves it to
            // the default behaviour.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handleFabPress();
                return true;
            }

            return false;
        }


    };

    /*
    * Button trigger
    */

    private void handleFabPress() {
        mContinueButton.setEnabled(false);
        mProgressbar.setVisibility(View.VISIBLE);

        if (mInterfaceState == NUMBER_STATE) {
            sendPhoneNumber();
        } else {
            confirmPin();
        }
    }

    private void sendPhoneNumber() {
        // Removes all whitespace, including the formatter's spaces, so "12 34 56 78" becomes
        // "12345678".
        String phoneNumberString = mPhoneNumberTextField.getText().toString().replaceAll("\\s", "");

        if (TextUtils.isEmpty(phoneNumberString)) {
            ToastUtils.showToast(mContext.getResources().getString(R.string.you_need_to_enter_a_phone_number));
            mProgressbar.setVisibility(View.GONE);
            ViewUtils.animateError(mPhoneNumberTextField);
            ViewUtils.animateError(mContinueButton);
            mContinueButton.setEnabled(true);

        } else if (phoneNumberString.length() != 8 || !TextUtils.isDigitsOnly(phoneNumberString)) {
            ToastUtils.showToast(String.format(mContext.getString(R.string.check_entered_phone_number), mContext.getResources().getString(R.string.operator)));
            ViewUtils.animateError(mPhoneNumberTextField);
            mProgressbar.setVisibility(View.GONE);
            mContinueButton.setEnabled(true);

        } else {

            SystemUtils.hideSoftKeyboard(mContext, mPhoneNumberTextField);

            // Stored before the request so that showPinScreen and confirmPin can use it once the
            // SMS has been sent.
            mPhoneNumber = new PhoneNumber(phoneNumberString);

            LoginManager.getInstance(mContext).loginWithPhoneNumber(mPhoneNumber, new LoginManager.LoginListener() {
                @Override
                public void beforeGetSms() {
                    hideContinueButton();
                    SystemUtils.hideSoftKeyboard(mContext, mPhoneNumberTextField);
                }

                @Override
                public void onPhoneNumberAuthSuccessAndSmsSent() {
                    showContinueButton();
                    // With the view unbound, only the step is recorded; onViewCreated shows the
                    // code screen when a view exists again.
                    if (mSmsCodeTextField != null) {
                        showPinScreen();
                    } else {
                        mInterfaceState = PIN_STATE;
                    }
                }

                @Override
                public void onLoginFailureNetworkError() {
                    // When the view is gone, nothing is done at all, not even the no-connection
                    // bar.
                    if (mProgressbar != null) {
                        mProgressbar.setVisibility(View.GONE);
                        NoConnectionBarHelper.showNoConnectionBar(getActivity());
                        showContinueButton();
                    }
                }

                @Override
                public void onLoginFailureNewAppVersionRequired() {
                    showContinueButton();
                    checkAppVersion();
                }

                @Override
                public void onLoginFailure(String errorMessage) {
                    if (mPhoneNumberTextField != null) {
                        // smsCodeFailure is reused here only to re-enable the button and hide the
                        // progress bar.
                        smsCodeFailure();
                        ToastUtils.showToast(errorMessage);
                        ViewUtils.animateError(mPhoneNumberTextField);
                        showContinueButton();
                    }
                }

            });
        }
    }


    private void confirmPin() {
        // Only the length is checked here; whether the code is right is left to the login manager.
        if (mSmsCodeTextField.getText().length() == 6) {
            SystemUtils.hideSoftKeyboard(mContext, mSmsCodeTextField);
            authenticateUserByPin(mSmsCodeTextField.getText().toString(),mPhoneNumber);
        } else {
            ToastUtils.showToast(mContext.getResources().getString(R.string.enter_valid_sms_code));
            ViewUtils.animateError(mSmsCodeTextField);
            ViewUtils.animateError(mContinueButton);
            mProgressbar.setVisibility(View.GONE);
            mContinueButton.setEnabled(true);
        }

    }

    /*
     * Pin handling
     */

    private void hideContinueButton() {
        // Null-checked because it is called from network callbacks that may run after unbinding.
        if (mContinueButton != null) mContinueButton.setVisibility(View.GONE);
    }

    private void showContinueButton() {
        // Enables as well as shows the button, undoing the disable done in handleFabPress.
        if (mContinueButton != null){
            mContinueButton.setEnabled(true);
            mContinueButton.setVisibility(View.VISIBLE);
        }
    }

    private void smsCodeFailure() {
        showContinueButton();
        if (mProgressbar != null) {
            mProgressbar.setVisibility(View.GONE);
        }
    }

    /*
     * UI State methods
     */

    public void showNumberScreen() {
        mInterfaceState = NUMBER_STATE;

        mHelpIcon.setVisibility(View.VISIBLE);
        mCountryCode.setVisibility(View.VISIBLE);

        mPhoneNumberTextField.requestFocus();
        mPhoneNumberTextField.animate().translationX(0).alpha(1).setDuration(500).start();
        mPhoneNumberTextField.setEnabled(true);

        mSmsCodeTextField.animate().translationX(500).alpha(0).setDuration(500).start();
        mSmsCodeTextField.setEnabled(false);
        mSentToTitle.setText(getContext().getResources().getString(R.string.need_help_login));

        mBottomLinearTwo.setVisibility(View.GONE);
        mBottomLinear.setVisibility(View.VISIBLE);

        mSentToText.setVisibility(View.INVISIBLE);
        mSmsCodeTextField.setVisibility(View.GONE);
        mPhoneLinear.setVisibility(View.VISIBLE);
    }

    /**
     * Needs mPhoneNumber to be set, since its formatted number is shown as the target of the SMS.
     */
    public void showPinScreen() {

        mInterfaceState = PIN_STATE;

        mHelpIcon.setVisibility(View.GONE);
        mSmsCodeTextField.setVisibility(View.VISIBLE);
        mCountryCode.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.GONE);
        mPhoneLinear.setVisibility(View.GONE);

        mPhoneNumberTextField.animate().translationX(-500).alpha(0).setDuration(500).start();
        mPhoneNumberTextField.setEnabled(false);

        mBottomLinear.setVisibility(View.GONE);
        mBottomLinearTwo.setVisibility(View.VISIBLE);

        mSmsCodeTextField.setEnabled(true);
        // Clears any code left from an earlier attempt, so the six-character keyboard check starts
        // again from empty.
        mSmsCodeTextField.setText("");

        mSmsCodeTextField.setClickable(true);
        mSmsCodeTextField.setFocusable(true);
        mSmsCodeTextField.setFocusableInTouchMode(true);


        mSentToTitle.setText(getContext().getResources().getString(R.string.sentToTitle));
        mSentToTitle.setVisibility(View.VISIBLE);

        String phoneNumberString = mPhoneNumber.getFormattedNumber();
        mSentToText.setVisibility(View.VISIBLE);
        mSentToText.setText(phoneNumberString);

        mSmsCodeTextField.setVisibility(View.VISIBLE);
        // Placing the field 500 pixels to the right first makes the animation slide it in to x=0
        // while it fades in.
        mSmsCodeTextField.setTranslationX(500);
        mSmsCodeTextField.animate().translationX(0).alpha(1).setDuration(500).start();
        mSmsCodeTextField.requestFocus();
        mSmsCodeTextField.setEnabled(true);
    }

    /**
     * On the number step, back closes the activity; on the code step, it returns to number entry.
     */
    public void onBackPressed() {
        if (getInterfaceState() == NUMBER_STATE) {
            getActivity().finish();
        } else {
            showNumberScreen();
        }
    }

    public int getInterfaceState() {
        return mInterfaceState;
    }

    private void authenticateUserByPin(String pin, PhoneNumber phoneNumber) {
        // Hidden during the request. setFailureViews shows it again on each failure callback.
        hideContinueButton();

        LoginManager.getInstance(mContext).authenticateUserByPin(pin, phoneNumber, new LoginManager.UserAuthenticationListener() {
            @Override
            public void onUserAuthenticationSuccess() {

                // The success callback may arrive after the fragment is detached, when starting an
                // activity from it would fail.
                if (!isAdded()) {
                    return;
                }

                // The voicemail state is requested in the background; the splash screen is started
                // without waiting for the reply.
                if (AppUtils.isVoicemailApp()) {
                    getVoicemailStatus();
                }

                Intent intent = new Intent(mContext, SplashActivity.class);
                startActivity(intent);

            }

            @Override
            public void onNewVersionRequired() {
                setFailureViews();
                checkAppVersion();
            }

            @Override
            public void onUserAuthenticationFailurePinError(String errorMessageUser, boolean isMoreThanOneNumber) {
                setFailureViews();
                ToastUtils.showToast(errorMessageUser);
                if (mSmsCodeTextField != null) {
                    mSmsCodeTextField.setText("");
                    // When the user has more than one number, a wrong code sends them back to
                    // number entry. If the view is gone, only the step is reset.
                    if (isMoreThanOneNumber) {
                        showNumberScreen();
                    }
                } else if (isMoreThanOneNumber) {
                    mInterfaceState = NUMBER_STATE;
                }
            }

            @Override
            public void onUserAuthenticationFailure(String errorMessageUser) {
                setFailureViews();
                ToastUtils.showToast(errorMessageUser);
            }

            @Override
            public void onNetworkFailure() {
                setFailureViews();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }

            private void setFailureViews() {
                showContinueButton();
                // Skips the views once they are unbound, like the null-checked callbacks in
                // sendPhoneNumber.
                if (mProgressbar != null) {
                    mProgressbar.setVisibility(View.GONE);
                    ViewUtils.animateError(mSmsCodeTextField);
                }
            }
        });
    }

    /**
     * On success, only the local voicemail-enabled flag is updated. An unsuccessful response is
     * ignored, and a failure shows the no-connection bar.
     */
    private void getVoicemailStatus() {

        VoicemailSettingsManager.getInstance(mContext).getVoicemailState(new VoicemailSettingsManager.OnGetVoicemailStateListener() {
            @Override
            public void onSuccessfulResponse(CallForward callForward) {
                VoicemailSettingsManager.getInstance(mContext).setVoicemailEnabledLocal(callForward.isEnabled());
            }

            @Override
            public void onUnsuccessfulResponse() {
                //DO NOTHING
            }

            @Override
            public void onFailure() {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    private void showUpgradeSubscriptionDialog() {
        // The message is formatted with the short app name. Cancel only closes the dialog, while
        // Read more opens the link held in the missing_features_info string.
        RoundedDialog dialog = new RoundedDialog(mContext)
                .setTitle(R.string.login_upgrade_dialog_title)
                .setMessage(getString(R.string.login_upgrade_dialog_message, getString(R.string.app_name_short)))
                .setNeutralButton(R.string.cancel, null)
                .setPositiveButton(R.string.read_more, view -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.missing_features_info))));
                });
        dialog.show();
        // Applied after show().
        dialog.setTransparentBackground(true);
    }
}
