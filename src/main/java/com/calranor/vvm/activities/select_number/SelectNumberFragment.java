/*
 * Shows the stored phone numbers and lets the user switch to one, add another, or log one out. The
 * list is refilled from the phone-numbers database by updateAdapterData: once when the view is
 * created, whenever a "contactsLoaded" local broadcast arrives while the fragment is resumed, and
 * after each log-out. Tapping a row requires an OK connection and active tokens for that number;
 * it then records the number as logged in and opens SplashActivity, otherwise it opens
 * LoginActivity or shows the no-connection bar. Logging out goes through a confirmation dialog. If
 * no number remains afterwards, login opens in a cleared task.
 */
package com.calranor.vvm.activities.select_number;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.activities.login.LoginActivity;
import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.managers.LoginManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.services.DeleteAuthTokensIntentService;

public class SelectNumberFragment extends Fragment implements LogOutNumberListener {

    @BindView(R.id.listview)
    ListView mListView;

    @BindView(R.id.add_new_number)
    Button mAddNewNumberButton;

    private Unbinder unbinder;
    private PhoneNumberAdapter mAdapter;
    private Context mContext;

    /**
     * This receiver is registered only between onResume and onPause, so the list refreshes only
     * while the fragment is visible.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Intent contactsloaded = new Intent("contactsLoaded");
            // filterEquals compares action, data, type, component and categories but not extras.
            // An intent with this action that also carries any of the others is therefore ignored.
            if (intent.filterEquals(contactsloaded)) {
                updateAdapterData();
            }
        }
    };

    private AdapterView.OnItemClickListener mListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The OK connection state is the only state treated as connected here; any other value
            // shows the no-connection bar instead of switching number.
            if (NetworkUtils.getConnectionState(mContext, false) == NetworkUtils.CONNECTION_STATE_OK) {
                // The list has no header rows, so the list position indexes the adapter directly.
                PhoneNumber phoneNumber = new PhoneNumber(mAdapter.getItem(position));
                // A number whose token the server refused is signed in again.
                if (!BaseApplication.getAuthTokensDatabase().hasActiveTokens(phoneNumber)) {
                    showLoginActivity(false);
                    return;
                }
                // The chosen number is recorded as logged in before SplashActivity starts.
                LoginManager.getInstance(mContext).setNumberLoggedIn(phoneNumber);

                final Intent intent = new Intent(mContext, SplashActivity.class);
                startActivity(intent);
            } else {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        }
    };

    private View.OnClickListener mAddNumberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without clearing the task, Back from the login screen returns to this list.
            showLoginActivity(false);
        }
    };

    public static SelectNumberFragment newInstance() {
        return new SelectNumberFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for the listeners, the connection checks and the dialog.
        mContext = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.logout_select_number, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The adapter must exist before updateAdapterData, which calls mAdapter.setData.
        setupAdapter();
        updateAdapterData();

        mListView.setOnItemClickListener(mListViewItemClickListener);
        mAddNewNumberButton.setOnClickListener(mAddNumberClickListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets mListView and mAddNewNumberButton to null, so neither may be used after this
        // point.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("contactsLoaded"));

        // The bar is shown on every resume while the connection state is not OK, not only when a
        // row is tapped.
        if (NetworkUtils.getConnectionState(mContext, false) != NetworkUtils.CONNECTION_STATE_OK) {
            NoConnectionBarHelper.showNoConnectionBar(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    private void setupAdapter() {
        mAdapter = new PhoneNumberAdapter(getActivity(), this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * With clearTask, the login screen starts a new task and removes the existing one, so Back
     * cannot return to a list that is now empty.
     */
    private void showLoginActivity(boolean clearTask) {
        final Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);

        if (clearTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        getActivity().startActivity(intent);
    }

    private void updateAdapterData() {
        mAdapter.setData(BaseApplication.getPhoneNumbersDatabase().getPhoneNumbers());
    }

    private void onNumberLoggedOut() {
        // Logging out the last number leaves nothing to select, so the user is sent to sign in
        // again.
        if (BaseApplication.getPhoneNumbersDatabase().getPhoneNumbers().size() == 0) {
            showLoginActivity(true);
        } else {
            updateAdapterData();
        }
    }

    @Override
    public void onDisplayLogOutNumberDialog(View view) {
        // Maps the tapped button back to its row. INVALID_POSITION means the view is no longer in
        // the list, and then no dialog is shown.
        final int position = mListView.getPositionForView(view);

        if (position != AdapterView.INVALID_POSITION) {
            final PhoneNumber phoneNumber = new PhoneNumber(mAdapter.getItem(position));
            final PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());

            String phoneNumberFormatted = phoneNumber.getFormattedNumber();
            // The message is text1, the number, a space, then text2. The bold span starts at the
            // end of text1 and covers only the number; for example, with text1 of length 10 and a
            // number of length 12, characters 10 to 22 are bold.
            String dialogTextFormatted = getString(R.string.log_out_dialog_text1) + phoneNumberFormatted + " " + getString(R.string.log_out_dialog_text2);
            SpannableStringBuilder dialogText = new SpannableStringBuilder(dialogTextFormatted);

            int startIndex = getString(R.string.log_out_dialog_text1).length();
            int endIndex = startIndex + phoneNumberFormatted.length();

            dialogText.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            RoundedDialog roundedDialog = new RoundedDialog(mContext)
                    .setTitle(R.string.i_signout_header)
                    .setMessage(dialogText)
                    .setPositiveButton(R.string.log_out_button_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The number and its tokens are removed, token deletion is started,
                            // the current number is reset if it was the one removed, and only then
                            // is the list refreshed or login shown.
                            BaseApplication.getPhoneNumbersDatabase().deletePhoneNumber(phoneNumber);
                            BaseApplication.getAuthTokensDatabase().revokeAuthTokensForPhoneNumber(phoneNumber);

                            getActivity().startService(new Intent(getActivity(), DeleteAuthTokensIntentService.class));

                            if (phoneNumberManager.getCurrentNumber().equalsNumber(phoneNumber)) {
                                phoneNumberManager.resetCurrentNumber();
                            }

                            onNumberLoggedOut();
                        }
                    })
                    .setNeutralButton(R.string.cancel, null);

            roundedDialog.show();
            roundedDialog.setTransparentBackground(true);
        }
    }

}
