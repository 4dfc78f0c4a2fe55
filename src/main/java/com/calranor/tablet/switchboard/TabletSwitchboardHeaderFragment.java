/*
 * Drives a header panel that shows the current number or its contact name, a settings button, two
 * radio buttons choosing between key menu and receptionist, and a live opening-hours status.
 * Opening hours are drawn first from the locally saved flag and week, then refreshed through
 * OpeningHoursManager, and redrawn on each minute tick while resumed and on each second while
 * under an hour remains. Key-menu settings are fetched in onResume, stored locally and handed back
 * over EventBus to onEvent, which sets the radio buttons. AdminEvent posts from the settings
 * button come back here and switch that button between its popup-menu and close modes.
 */
package com.calranor.tablet.switchboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.callerhandling.api.Day;
import com.calranor.callerhandling.api.KeyMenuSettings;
import com.calranor.callerhandling.api.Week;
import com.calranor.callerhandling.utils.KeyMenuUtils;
import com.calranor.callerhandling.utils.OpeningHoursUtils;
import com.calranor.dashboard.api.OpeningHoursSettings;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.managers.ContactManager;
import com.calranor.managers.KeyMenuManager;
import com.calranor.managers.OpeningHoursManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.tablet.switchboard.events.AdminEvent;
import com.calranor.tablet.switchboard.events.KeyMenuSettingsEvent;
import com.calranor.tablet.switchboard.events.KeyMenuSettingsListener;
import com.calranor.vvm.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.Period;

public class TabletSwitchboardHeaderFragment extends Fragment {

    /**
     * Non-null only while the one-second refresh loop runs; startEverySecondHandler treats it as
     * its running flag and stopEverySecondHandler clears it.
     */
    private Handler secondHandler;
    /**
     * Starts true; while false, updateOpeningHoursText draws nothing, and only a successful
     * settings response sets it true again.
     */
    private boolean openingHoursEnabled = true;

    private Context mContext;

    /**
     * Registered in onResume and unregistered in onPause, so the minute refresh happens only while
     * the fragment is resumed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_TIME_TICK arrives once a minute; each one reruns the whole opening-hours
            // setup, including both server requests.
            if (intent.filterEquals(new Intent(Intent.ACTION_TIME_TICK)))
                setupOpeningHours();
        }
    };

    @BindView(R.id.switchboard_header_number) TextView numberText;
    @BindView(R.id.switchboard_header_settings) ImageView mSettingsButton;
    @BindView(R.id.header_button_receptionist) RadioButton mReceptionistButton;
    @BindView(R.id.header_button_key_menu) RadioButton mKeyMenuButton;
    @BindView(R.id.switchboard_header_opening_hours) TextView openingHoursText;
    @BindView(R.id.switchboard_header_opening_hours_subtitle) TextView openingHoursSubtitle;
    @BindView(R.id.switchboard_header_opening_hours_disabled_text) TextView openingHoursDisabledText;
    private Unbinder unbinder;

    /**
     * Must be set through setKeyMenuSettingsListener before either radio button is clicked,
     * because the click handlers call it with no null check.
     */
    KeyMenuSettingsListener mKeyMenuSettingsCallback;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablet_switchboard_header_fragment, container, false);
        mContext = getContext();
        // Binding has to come before setupCurrentNumber and setupSettingsMenu, which both use the
        // bound views.
        unbinder = ButterKnife.bind(this, view);
        // Paired with the unregister in onDestroyView, so events reach this fragment only while
        // its view exists.
        EventBus.getDefault().register(this);

        setupCurrentNumber();
        setupSettingsMenu(true);

        // Receptionist passes false and key menu passes true to the listener, along with the host
        // activity.
        mReceptionistButton.setOnClickListener(v -> mKeyMenuSettingsCallback.setKeyMenuSettings(getActivity(), false));
        mKeyMenuButton.setOnClickListener(v -> mKeyMenuSettingsCallback.setKeyMenuSettings(getActivity(), true));

        return view;
    }

    public <T extends Activity> void setKeyMenuSettingsListener(KeyMenuSettingsListener<T> callback) {
        mKeyMenuSettingsCallback = callback;
    }

    @Subscribe
    public void onEvent(KeyMenuSettingsEvent event) {
        // On success the locally stored flag, which getKeyMenuSettings writes before posting its
        // event, drives the radio buttons; other outcomes leave them as they are.
        if (event.isSuccessful()) {
            setRadioButtonKeyMenuEnabled(KeyMenuUtils.getKeyMenuEnabledLocal(mContext));
        }
        else if (event.isConnected()) {
            // TODO: Handle unsuccessful response
        }
        else {
            // TODO: Handle failure
        }
    }

    @Subscribe
    public void onEvent(AdminEvent event) {
        // An event whose isVisible is true puts the button in close mode and false restores the
        // popup; since the button posts these events itself, its clicks alternate the two modes.
        setupSettingsMenu(!event.isVisible());
    }

    @Override
    public void onResume() {
        super.onResume();
        mContext.registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Both the opening hours and the key-menu settings are refreshed on every resume.
        setupOpeningHours();
        getKeyMenuSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        mContext.unregisterReceiver(broadcastReceiver);
    }

    public void setupCurrentNumber() {
        ContactManager contactManager = ContactManager.getInstance(mContext);
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(mContext);

        // Shows the matching contact's name when the current number belongs to a saved contact,
        // otherwise the number's formatted form.
        Contact contact = contactManager.getContactByNumber(phoneNumberManager.getCurrentNumber());
        if (contact != null)
            numberText.setText(contact.getName());
        else
            numberText.setText(phoneNumberManager.getCurrentNumber().getFormattedNumber());
    }

    private void setupSettingsMenu(boolean adminMode) {
        // In the true mode the button opens a popup with admin-area and log-out entries; in the
        // false mode it shows a close icon.
        if (adminMode) {
            mSettingsButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_exit_to_app_black_36dp));
            // A fresh PopupMenu and click listener are made on each switch into this mode,
            // replacing the close-mode listener.
            PopupMenu popup = new PopupMenu(mContext, mSettingsButton);
            popup.inflate(R.menu.switchboard_header_settings_menu);

            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.admin_area:
                        EventBus.getDefault().post(new AdminEvent(true));
                        return true;
                    case R.id.log_out:
                        BaseApplication.logOut(true, false, true);
                        return true;
                }
                // Unhandled items return false so the click is not consumed.
                return false;
            });

            mSettingsButton.setOnClickListener(v -> {
                popup.show();
            });
        }
        else {
            mSettingsButton.setImageResource(R.drawable.ic_nav_close);
            mSettingsButton.setOnClickListener(v -> {
                EventBus.getDefault().post(new AdminEvent(false));
            });
        }
    }

    private void setupOpeningHours() {
        // The cached feature flag is checked first so a disabled feature shows at once; with no
        // cached flag this step is skipped.
        if (OpeningHoursUtils.hasFeatureSettings()) {
            if (!OpeningHoursUtils.getFeatureSettings())
                showOpeningHoursDisabledText();
        }

        // A saved week draws the status straight away, unless the step above has just cleared
        // openingHoursEnabled.
        Week week = OpeningHoursUtils.getWeek();
        if (week != null) {
            updateOpeningHoursText(week);
        }

        // Retrieve the latest data
        getOpeningHoursEnabled();
        getOpeningHoursWeek();
    }

    private void getOpeningHoursEnabled() {
        OpeningHoursManager.getInstance(mContext).getOpeningHoursSettings(new OpeningHoursManager.OnGetOpeningHoursSettingsListener() {

            @Override
            public void onSuccessfulResponse(OpeningHoursSettings openingHoursSettings) {
                // A response can come back after the fragment is detached; returning here keeps
                // the callback away from unbound views.
                if (!isAdded())
                    return;
                openingHoursEnabled = openingHoursSettings.enabled;
                // Caching the flag lets the next setupOpeningHours show the disabled state before
                // any response arrives.
                OpeningHoursUtils.setFeatureSettings(openingHoursEnabled);
                if (!openingHoursEnabled)
                    showOpeningHoursDisabledText();
            }

            @Override
            public void onUnsuccessfulResponse() {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void getOpeningHoursWeek() {
        OpeningHoursManager.getInstance(mContext).getOpeningHoursWeek(new OpeningHoursManager.OnGetOpeningHoursWeekListener() {
            @Override
            public void onSuccessfulResponse(Week week) {
                if (!isAdded())
                    return;
                updateOpeningHoursText(week);
                // The saved week is what the one-second ticker and the next setupOpeningHours
                // read.
                OpeningHoursUtils.saveWeek(week);
            }

            @Override
            public void onUnsuccessfulResponse() {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Main method to update the visible text for the current opening hours. Either updates
     * the current status (open/closed, added information instead of add/subtract of time) or
     * transitions between different stages.
     *
     * Should this be made into its own class? Seems odd to have all of this logic in a view.
     * @param week representation of the opening hours of the current week
     */
    private void updateOpeningHoursText(Week week) {
        if (!openingHoursEnabled) // If the feature is toggled off, don't update the viewable text
            return;

        // A null result is shown as the all-closed message instead of a status.
        Day currentDay = week.getTodayOrNextOpenDay();
        if (currentDay == null) {
            showOpeningHoursAllClosedText();
            return;
        }

        boolean isOpen = true;
        // Only OPEN_NOW and NOT_OPEN_YET set a colour and countdown; any other state stops the
        // ticker and keeps the previous colour and subtitle.
        switch (currentDay.getOpenState()) {
            case OPEN_NOW:
                updateOpeningHoursText(currentDay, isOpen);
                break;
            case NOT_OPEN_YET:
                updateOpeningHoursText(currentDay, !isOpen);
                break;
            default:
                stopEverySecondHandler();
                break;
        }

        // Runs after the switch in every case, so the disabled text is hidden and the
        // opening-hours text is shown.
        openingHoursText.setText(currentDay.toString());
        openingHoursDisabledText.setVisibility(View.GONE);
        openingHoursText.setVisibility(View.VISIBLE);
        openingHoursSubtitle.setVisibility(View.VISIBLE);
    }

    private void updateOpeningHoursText(Day currentDay, boolean isOpen) {
        // The two branches differ only in the colour; isOpen is passed on to pick the countdown
        // target.
        if (isOpen) {
            openingHoursText.setTextColor(ContextCompat.getColor(mContext, R.color.switchboard_header_opening_hours_open));
            updateOpeningHoursSubtitle(currentDay, isOpen);
        }
        else {
            openingHoursText.setTextColor(ContextCompat.getColor(mContext, R.color.switchboard_header_opening_hours_closed));
            updateOpeningHoursSubtitle(currentDay, isOpen);
        }
    }

    private void updateOpeningHoursSubtitle(Day currentDay, boolean isOpen) {

        String prefix;
        Period period;

        // An open day counts down from now to its closing time, a day not yet open from now to its
        // opening time.
        if (isOpen) {
            period = new Period(DateTime.now(), currentDay.getCloseDate());
            prefix = getString(R.string.header_opening_hours_closes_in);
        }
        else {
            period = new Period(DateTime.now(), currentDay.getOpenDate());
            prefix = getString(R.string.header_opening_hours_opens_in);
        }

        String subtitle;
        int days = period.getDays();
        int hours = period.getHours();
        int minutes = period.getMinutes();
        int seconds = period.getSeconds();

        // The first non-zero unit picks the format, shown with the next smaller unit, whose value
        // also selects the plural form; for example 2 days 3 hours takes the days-hours format
        // with quantity 3, while 45 minutes 10 seconds takes the minutes-seconds format and starts
        // the ticker.
        if (days > 1) {
            subtitle = getResources().getQuantityString(R.plurals.header_opening_hours_subtitle_days_hours, hours, days, hours);
            stopEverySecondHandler(); // We don't need to update every second
        } else if (days == 1) {
            subtitle = getResources().getQuantityString(R.plurals.header_opening_hours_subtitle_day_hours, hours, days, hours);
            stopEverySecondHandler();
        } else if (hours > 1) {
            subtitle = getResources().getQuantityString(R.plurals.header_opening_hours_subtitle_hours_minutes, minutes, hours, minutes);
            stopEverySecondHandler();
        } else if (hours == 1) {
            subtitle = getResources().getQuantityString(R.plurals.header_opening_hours_subtitle_hour_minutes, minutes, hours, minutes);
            stopEverySecondHandler();
        } else if (minutes > 1) {
            subtitle = getResources().getQuantityString(R.plurals.header_opening_hours_subtitle_minutes_seconds, seconds, minutes, seconds);
            startEverySecondHandler(); // Less than an hour, so we should now start to update every second
        } else if (minutes == 1) {
            subtitle = getResources().getQuantityString(R.plurals.header_opening_hours_subtitle_minute_seconds, seconds, minutes, seconds);
            startEverySecondHandler();
        } else {
            subtitle = getResources().getQuantityString(R.plurals.header_opening_hours_subtitle_seconds, seconds, seconds);
            startEverySecondHandler();
        }

        subtitle = prefix + " " + subtitle;
        openingHoursSubtitle.setText(subtitle);

    }

    private void showOpeningHoursDisabledText() {
        // Clearing the flag here keeps later week updates from bringing the status back.
        openingHoursEnabled = false;
        openingHoursText.setVisibility(View.GONE);
        openingHoursSubtitle.setVisibility(View.GONE);
        openingHoursDisabledText.setText(R.string.header_opening_hours_disabled);
        openingHoursDisabledText.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the disabled view, this leaves openingHoursEnabled unchanged, so a later update can
     * restore the status.
     */
    private void showOpeningHoursAllClosedText() {
        openingHoursText.setVisibility(View.GONE);
        openingHoursSubtitle.setVisibility(View.GONE);
        openingHoursDisabledText.setText(R.string.header_opening_hours_all_closed);
        openingHoursDisabledText.setVisibility(View.VISIBLE);
    }

    private void startEverySecondHandler() {
        // Calling again while running does nothing, so every countdown redraw can call this
        // freely.
        if (secondHandler != null)
            return;

        secondHandler = new Handler();
        // Each tick redraws from the saved week and reschedules itself a second later; the loop
        // ends once the fragment is no longer added or the redraw stops the handler.
        Runnable secondTicker = new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                Week week = OpeningHoursUtils.getWeek();
                if (week != null) {
                    updateOpeningHoursText(week);
                }
                // The update above may have stopped the ticker
                if (secondHandler != null)
                    secondHandler.postDelayed(this, 1000);
            }
        };
        // The first tick runs as soon as the message queue reaches it, not after a second.
        secondHandler.post(secondTicker);
    }

    private void stopEverySecondHandler() {
        if (secondHandler != null) {
            // Passing null removes every pending callback on this handler, which cancels the
            // queued tick.
            secondHandler.removeCallbacksAndMessages(null);
            secondHandler = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, so nothing may touch them after this point.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    public void setRadioButtonKeyMenuEnabled(boolean enabled) {
        // The checked option is also disabled so it cannot be picked again; RadioButton.toggle
        // only checks a button and never unchecks it.
        if (enabled) {
            mKeyMenuButton.setEnabled(false);
            mReceptionistButton.setEnabled(true);
            mKeyMenuButton.toggle();
        }
        else {
            mKeyMenuButton.setEnabled(true);
            mReceptionistButton.setEnabled(false);
            mReceptionistButton.toggle();
        }
    }

    private void getKeyMenuSettings() {
        // The result is stored locally before the event is posted so onEvent can read it back;
        // unsuccessful and failed calls post an event without storing anything.
        KeyMenuManager.getInstance(mContext).getKeyMenuSettings(new KeyMenuManager.OnGetKeyMenuSettingsListener() {
            @Override
            public void onSuccessfulResponse(KeyMenuSettings keyMenuSettings) {
                KeyMenuUtils.setKeyMenuEnabledLocal(mContext, keyMenuSettings.isEnabled());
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
}
