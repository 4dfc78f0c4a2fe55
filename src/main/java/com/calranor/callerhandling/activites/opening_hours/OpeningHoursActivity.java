/*
 * Shows each weekday's opening hours in a list and a switch for the opening-hours feature, keeping
 * both in step with the backend and with local storage through OpeningHoursUtils. onCreate binds
 * the views, starts async fetches of the settings and the week, and fills the adapter from the
 * saved week, or from a new Week, until the backend week arrives. Tapping a day opens a DayDialog
 * whose Save either closes the day or updates its times. Each edit is applied locally first, then
 * sent to the backend, and the previous day comes back when the request fails. The switch listener
 * posts the new state and reverts the bar on failure, while updateSettingsBar sets the switch
 * without firing that listener.
 */
package com.calranor.callerhandling.activites.opening_hours;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.callerhandling.activites.opening_hours.closed_speak.OpeningHoursSpeakActivity;
import com.calranor.callerhandling.api.Close;
import com.calranor.callerhandling.api.Day;
import com.calranor.callerhandling.api.Open;
import com.calranor.callerhandling.api.Week;
import com.calranor.callerhandling.utils.OpeningHoursUtils;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.api.OpeningHoursSettings;
import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dashboard.views.DayDialog;
import com.calranor.interfaces.BackendApi;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpeningHoursActivity extends BaseActivity implements RecyclerClickListener {

    /**
     * Filled by ButterKnife.bind in onCreate through the generated binding class, and set to null
     * again by its unbind.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.closedHoursRel)
    RelativeLayout mClosedHoursRel;
    @BindView(R.id.on_off_switch)
    SwitchCompat mSwitch;
    @BindView(R.id.on_off_text)
    TextView mSwitchText;
    /**
     * Created in onCreate after getSettings and getDays are enqueued; their callbacks use it once
     * responses arrive.
     */
    private DayAdapter mAdapter;
    /**
     * The shown week: the locally saved one from onCreate, replaced by the list from the backend
     * week in getDays.
     */
    private List<Day> days = new ArrayList<>();
    /**
     * Replaced on each list tap; the dialog's button lambdas read it, and openDay needs it to be
     * non-null.
     */
    private DayDialog dayDialog = null;
    /**
     * Closed-message value last read from the backend in getSettings, sent back unchanged with
     * every switch change.
     */
    private String activeSpeak = "";
    /**
     * Fires only on user toggles, because updateSettingsBar detaches it while setting the switch
     * from code; it refreshes the label, then posts the new state.
     */
    private CompoundButton.OnCheckedChangeListener onOffSwitchChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
            updateSettingsBar(enabled);
            setOHSettings(mSwitch.isChecked());
        }
    };

    @Override
    public int getLayoutResourceId() {
        return R.layout.opening_hours_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Retrofit delivers these callbacks on the main thread after onCreate returns, so the
        // adapter created below is in place by then.
        getSettings();
        getDays();
        setupListeners();
        setDisplayHomeAsUpEnabled(true);
        mAdapter = new DayAdapter(this, days, this);
        mRecyclerView.setAdapter(mAdapter);
        // Shows the locally saved week at once, and getDays later replaces it with the backend
        // week; with nothing saved, a fresh Week supplies the rows.
        Week week = OpeningHoursUtils.getWeek();
        if (week != null) {
            mAdapter.setItems(days = week.getDays());
        } else {
            Week localWeek = new Week();
            mAdapter.setItems(days = localWeek.getDays());
        }
        // Until getSettings answers, the switch reflects the locally stored flag.
        updateSettingsBar(OpeningHoursUtils.getFeatureSettings());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The closed message may have been changed on the other screen meanwhile.
        getSettings();
    }

    private void setupListeners() {
        // Returning from the closed-message screen triggers onRestart, which reloads the settings.
        mClosedHoursRel.setOnClickListener(view -> startActivity(new Intent(this, OpeningHoursSpeakActivity.class)));
        setNavigationOnClickListener(view -> finish());
        mSwitch.setOnCheckedChangeListener(onOffSwitchChangedListener);
    }

    // Detaches the listener while updating so the change is not sent back to the backend
    private void updateSettingsBar(boolean enabled) {
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(enabled);
        String switchText = getString(enabled ? R.string.oh_settings_enabled : R.string.oh_settings_disabled);
        mSwitchText.setText(switchText);
        mSwitch.setOnCheckedChangeListener(onOffSwitchChangedListener);
    }

    /**
     * Sends the switch state together with the current activeSpeak. The switch is disabled until a
     * response arrives, so a second toggle cannot overlap the request. On an error status or a
     * network failure, the stored flag and the bar are set to the opposite value. For example,
     * turning the switch on and failing leaves it shown and stored as off.
     */
    private void setOHSettings(final boolean enabled) {
        mSwitch.setEnabled(false);
        // The switch stays disabled until getSettings has succeeded, so activeSpeak holds the
        // backend value here.
        BackendApi.getInstance().setOpeningHoursSettings(new OpeningHoursSettings(enabled, activeSpeak)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, OpeningHoursActivity.this);
                if (response.isSuccessful()) {
                    OpeningHoursUtils.setFeatureSettings(enabled);
                } else {
                    OpeningHoursUtils.setFeatureSettings(!enabled);
                    updateSettingsBar(!enabled);
                    APIResponse.handleStatusCodes(OpeningHoursActivity.this, response);
                }
                // Re-enabled after either outcome so the user can toggle again.
                mSwitch.setEnabled(true);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable throwable) {
                AppUtils.log(this, throwable.getMessage());
                OpeningHoursUtils.setFeatureSettings(!enabled);
                updateSettingsBar(!enabled);
                mSwitch.setEnabled(true);
                NoConnectionBarHelper.showNoConnectionBar(OpeningHoursActivity.this);
            }
        });
    }

    /**
     * Loads the enabled state and the closed message, storing both locally and in activeSpeak. The
     * switch is re-enabled only on success; after an error status or a failure it stays disabled.
     */
    private void getSettings() {
        mSwitch.setEnabled(false);
        BackendApi.getInstance().getOpeningHoursSettings().enqueue(new Callback<OpeningHoursSettings>() {
            @Override
            public void onResponse(Call<OpeningHoursSettings> call, Response<OpeningHoursSettings> response) {
                APIResponse.checkVersion(response, OpeningHoursActivity.this);

                if (response.isSuccessful()) {
                    OpeningHoursSettings settings = response.body();
                    OpeningHoursUtils.setFeatureSettings(settings.enabled);
                    OpeningHoursUtils.setActiveSpeak(settings.activeSpeak);
                    updateSettingsBar(settings.enabled);
                    activeSpeak = settings.activeSpeak;
                    mSwitch.setEnabled(true);
                } else {
                    APIResponse.handleStatusCodes(OpeningHoursActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<OpeningHoursSettings> call, Throwable throwable) {
                AppUtils.log(this, throwable.getMessage());
                NoConnectionBarHelper.showNoConnectionBar(OpeningHoursActivity.this);
            }
        });
    }


    /**
     * Replaces the shown days with the backend week and saves it locally; a successful response
     * with an empty body leaves the current list as it is.
     */
    private void getDays() {
        BackendApi.getInstance().getOpeningHoursWeek().enqueue(new Callback<Week>() {
            @Override
            public void onResponse(Call<Week> call, Response<Week> response) {
                APIResponse.checkVersion(response, OpeningHoursActivity.this);
                if (response.isSuccessful()) {
                    Week week = response.body();

                    if (week != null) {
                        days = week.getDays();
                        mAdapter.setItems(days);
                        OpeningHoursUtils.saveWeek(week);
                    }
                } else {
                    APIResponse.handleStatusCodes(OpeningHoursActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<Week> call, Throwable throwable) {
                AppUtils.log(this, throwable.getMessage());
                NoConnectionBarHelper.showNoConnectionBar(OpeningHoursActivity.this);
            }
        });
    }

    /**
     * Copies the day at position and takes its open and close times from newDay, normalized by
     * getCorrectTime, while a null time stays null. It writes the copy back into days, refreshes
     * the adapter and saves the whole week. Title and weekday stay those of the stored day. Also
     * used to restore an older day after a failed request.
     */
    private void updateDayLocal(Day newDay, int position) {
        if (this.days == null) {
            return;
        }
        Day day = this.days.get(position);
        // A new Day object, so the previous instance, which callers keep as oldDay for rollback,
        // keeps its old times.
        day = new Day(day.title, day.open, day.close, day.weekday);
        Open open = newDay.open == null ? null : new Open(OpeningHoursUtils.getCorrectTime(newDay.open.hour), OpeningHoursUtils.getCorrectTime(newDay.open.minute));
        day.open = open;
        Close close = newDay.close != null ? new Close(OpeningHoursUtils.getCorrectTime(newDay.close.hour), OpeningHoursUtils.getCorrectTime(newDay.close.minute)) : null;
        day.close = close;
        this.days.set(position, day);
        Week week = new Week(this.days);
        mAdapter.setItems(week.getDays());
        OpeningHoursUtils.saveWeek(week);
    }


    /**
     * Optimistic update: the new times are shown and saved before the request. An invalid interval
     * shows a toast and restores the previous day without contacting the backend. An error status
     * restores the previous day. A network failure restores it too, or closes the day again when
     * it had no times.
     */
    private void updateDayToApi(final Day day, final int position) {
        // Taken before updateDayLocal replaces the entry, so it still holds the old times for
        // rollback.
        final Day oldDay = days.get(position);
        updateDayLocal(day, position);
        if (dayIsValid(day)) {
            // Sends the stored copy, whose times went through getCorrectTime, rather than the raw
            // dialog values.
            final Day newDay = days.get(position);
            BackendApi.getInstance().updateDay(newDay.getWeekday(), newDay).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    APIResponse.checkVersion(response, OpeningHoursActivity.this);
                    if (!response.isSuccessful()) {
                        APIResponse.handleStatusCodes(OpeningHoursActivity.this, response);
                        updateDayLocal(oldDay, position);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    if (oldDay.open == null && oldDay.close == null) {
                        closeDayLocal(position);
                    } else {
                        updateDayLocal(oldDay, position);
                    }
                    NoConnectionBarHelper.showNoConnectionBar(OpeningHoursActivity.this);
                    AppUtils.log(this, throwable.getMessage());
                }
            });

        } else {
            showIntervalErrorToast();
            updateDayLocal(oldDay, position);
        }
    }

    private void showIntervalErrorToast() {
        ToastUtils.showToast(R.string.opening_hours_invalid_interval);
    }

    /**
     * True when opening is strictly before closing, comparing hours, then minutes. 09:30 to 17:00
     * passes on hours and 09:30 to 09:45 passes on minutes, while 09:30 to 09:30 and 18:00 to
     * 09:00 fail. A day missing either time counts as valid.
     */
    private boolean dayIsValid(Day day) {
        if (day.open != null && day.close != null) {
            int openHour = Integer.parseInt(day.open.hour);
            int closeHour = Integer.parseInt(day.close.hour);
            if (openHour < closeHour) {
                return true;
            }
            int openMinute = Integer.parseInt(day.open.minute);
            int closeMinute = Integer.parseInt(day.close.minute);
            return openHour == closeHour && openMinute < closeMinute;
        }
        return true;
    }

    /**
     * Replaces the day at position with a copy that has no times, which marks it closed, then
     * refreshes the list and saves the week.
     */
    private void closeDayLocal(int position) {
        if (days == null) {
            return;
        }
        Day day = this.days.get(position);
        day = new Day(day.title, null, null, day.weekday);
        this.days.set(position, day);
        Week week = new Week(this.days);
        mAdapter.setItems(week.getDays());
        OpeningHoursUtils.saveWeek(week);
    }

    /**
     * Closes the day locally first, then on the backend. On an error status, a day that had both
     * times is restored and one with neither is set closed again. On a network failure, only a day
     * with both times is restored.
     */
    private void closeDayToApi(final Day day, final int position) {
        final Day oldDay = days.get(position);
        closeDayLocal(position);
        BackendApi.getInstance().closeDay(day.getWeekday()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, OpeningHoursActivity.this);
                if (!response.isSuccessful()) {
                    // A day that had only one of the two times stays closed.
                    if (oldDay.open == null && oldDay.close == null) {
                        closeDayLocal(position);
                    } else if (oldDay.open != null && oldDay.close != null) {
                        updateDayLocal(oldDay, position);
                    }
                    APIResponse.handleStatusCodes(OpeningHoursActivity.this, response);


                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (oldDay.open != null && oldDay.close != null) {
                    updateDayLocal(oldDay, position);
                }
                NoConnectionBarHelper.showNoConnectionBar(OpeningHoursActivity.this);
                AppUtils.log(this, throwable.getMessage());
            }
        });
    }

    /**
     * Puts times into the dialog's pickers, starting at 00:00 to 00:00 when there is no day; the
     * else branch needs both open and close to be set.
     */
    private void openDay(Day day) {
        if (day == null) {
            dayDialog.openHours(new Open("00", "00"), new Close("00", "00"));
        } else {
            Open open = new Open(OpeningHoursUtils.getCorrectTime(day.open.hour), OpeningHoursUtils.getCorrectTime(day.open.minute));
            Close close = new Close(OpeningHoursUtils.getCorrectTime(day.close.hour), OpeningHoursUtils.getCorrectTime(day.close.minute));
            dayDialog.openHours(open, close);
        }
    }

    /**
     * Builds the dialog from the stored entry at position rather than from item. Its switch moves
     * between the picked times and closed. Save closes the day when the switch is off or both
     * times are equal; otherwise it sends the picked times.
     */
    @Override
    public void recyclerViewListClicked(View v, final int position, Object item) {
        final Day day = (Day) item;
        dayDialog = new DayDialog(days.get(position).title, this, days.get(position).open, days.get(position).close).setSwitchButton((buttonView, isChecked) -> {
            Day newDay = dayDialog.getPickersValues();
            newDay.weekday = day.weekday;
            newDay.title = day.title;
            if (isChecked) {
                openDay(newDay);
            } else {
                dayDialog.closeHours();
            }
        }).setNeutralButton(getString(R.string.cancel), v1 -> dayDialog.dismiss()).setPositiveButton(getString(R.string.save),
                v1 -> {
                    if (dayDialog != null) {
                        // Equal open and close times, such as 00:00 to 00:00, are saved as a
                        // closed day.
                        if (!dayDialog.isSwitchChecked() || dayDialog.isOpenAndCloseEqual()) {
                            closeDayToApi(day, position);
                            dayDialog.dismiss();
                        } else {
                            updateDayToApi(dayDialog.getPickersValues(), position);
                            dayDialog.dismiss();
                        }
                        // Redraws from days, which the local updates above have already changed.
                        mAdapter.setItems(days);
                    }
                });

        dayDialog.show();
        dayDialog.setTransparentBackground(true);
    }
}
