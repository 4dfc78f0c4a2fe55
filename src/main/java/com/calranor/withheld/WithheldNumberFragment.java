/*
 * Shows a switch controlling whether withheld numbers are revealed, and keeps it in step with the
 * server and a stored preference. The stored value is drawn first, so the screen has a state at
 * once, then the server state is fetched, saved and redrawn. A tap sends the opposite state, shows
 * it straight away and disables the switch until a reply arrives. A failed or rejected request
 * reverts the view, and only a successful one updates the preference.
 */
package com.calranor.withheld;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.api.RevealCallerIdState;
import com.calranor.managers.WithheldNumberManager;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;

public class WithheldNumberFragment extends Fragment {

    private Context mContext;
    private SharedPreferences preferences;

    @BindView(R.id.show_withheld_number)
    View withheldNumberLayout;
    @BindView(R.id.withheld_number_switch)
    SwitchCompat withheldNumberSwitch;
    @BindView(R.id.withheld_number_description)
    TextView withheldNumberDescription;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.withheld_number_fragment, container, false);

        mContext = getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        unbinder = ButterKnife.bind(this, view);

        // Falls back to false until the server state has been stored once.
        changeViews(preferences.getBoolean("withheld_numbers_enabled", false));
        getWithheldNumberState();

        withheldNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch stays disabled while a request is pending, so taps during that time
                // are ignored.
                if (withheldNumberSwitch.isEnabled()) {
                    boolean enableWithheldNumbers = !withheldNumberSwitch.isChecked();

                    setWithheldNumberState(enableWithheldNumbers);
                }
            }
        });
        return view;
    }

    private void getWithheldNumberState() {
        WithheldNumberManager.getInstance(mContext).getWithheldNumberState(new WithheldNumberManager.OnGetWithheldNumberStateListener() {
            @Override
            public void onSuccessfulResponse(RevealCallerIdState response) {
                boolean withheldNumbersEnabled = response.isEnabled();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("withheld_numbers_enabled", withheldNumbersEnabled);
                editor.apply();

                changeViews(withheldNumbersEnabled);
            }

            @Override
            public void onUnsuccessfulResponse() { }

            @Override
            public void onFailure() {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    private void setWithheldNumberState(final boolean showWithheldNumber) {
        // This optimistic redraw re-enables the switch, so the setEnabled(false) call must come
        // after it, or the switch would stay tappable during the request.
        changeViews(showWithheldNumber);
        withheldNumberSwitch.setEnabled(false);
        WithheldNumberManager.getInstance(mContext).setWithheldNumberState(showWithheldNumber, new WithheldNumberManager.OnSetWithheldNumberStateListener() {
            @Override
            public void onSuccessfulResponse() {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("withheld_numbers_enabled", showWithheldNumber);
                editor.apply();

                changeViews(showWithheldNumber);
            }

            @Override
            public void onUnsuccessfulResponse() {
                // Flips the view back to the previous state; the stored preference was never
                // changed, so nothing else needs undoing.
                changeViews(!showWithheldNumber);
            }

            @Override
            public void onFailure() {
                changeViews(!showWithheldNumber);
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    private void changeViews(boolean isEnabled) {
        // Server replies can arrive after onDestroyView has unbound the views and nulled these
        // fields. This check makes such late replies do nothing.
        if (withheldNumberSwitch != null) {
            withheldNumberSwitch.setEnabled(true);
            withheldNumberSwitch.setChecked(isEnabled);
            // The description text follows the switch state, so both change together.
            String text = isEnabled ? mContext.getString(R.string.showSecretNumberDescription)
                    : mContext.getString(R.string.showSecretNumberDescriptionOff);
            withheldNumberDescription.setText(text);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound view fields, which is what the null check in changeViews relies on.
        unbinder.unbind();
    }
}
