/*
 * Two ISO 8601 strings, mStartDate and mEndDate, hold everything this screen edits. onCreate seeds
 * them from the stored entry or from the current hour. Each row's dialog replaces one of them, and
 * updateViews redraws both texts after every change. save turns them into milliseconds and builds
 * a fresh entry, keeping the id, title and all-day flag when editing. Every request outcome ends
 * in the same local broadcast, which can fire after the screen has closed.
 */
package com.calranor.dnd.activities.new_period;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dashboard.views.PeriodDialog;
import com.calranor.dnd.api.DoNotDisturbEntry;
import com.calranor.managers.DoNotDisturbManager;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Plans a new do-not-disturb period, or edits the one whose id came in the "id" extra. Start and
 * end are picked in PeriodDialog; save stores the entry through DoNotDisturbManager and closes the
 * screen at once, without waiting for the server.
 */
public class NewPeriodActivity extends BaseActivity {

    /**
     * These bound views are null until ButterKnife.bind runs in onCreate, so nothing may touch
     * them before that call.
     */
    @BindView(R.id.start_row)
    View startRow;
    @BindView(R.id.start_date)
    TextView startDateText;
    @BindView(R.id.end_row)
    View endRow;
    @BindView(R.id.end_date)
    TextView endDateText;
    @BindView(R.id.save_button)
    View saveButton;

    /**
     * The entry being edited; null when a new period is planned.
     */
    private DoNotDisturbEntry mEntry;
    /**
     * Held as a string rather than milliseconds so it can go to PeriodDialog and come back without
     * conversion. save is the only place it becomes milliseconds.
     */
    private String mStartDate;
    /**
     * Same form as mStartDate. When editing, it is rebuilt from the entry's milliseconds instead
     * of being copied as a string.
     */
    private String mEndDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every use of the bound views below, including the updateViews call at
        // the end of setup.
        ButterKnife.bind(this);

        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving, so any start or end picked in the dialogs is dropped.
                finish();
            }
        });

        // Null means a new period. Any id puts the screen into editing mode, which save detects
        // through mEntry being non-null.
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            // Looked up by id in the stored list, the same way DoNotDisturbManager finds the
            // entry it updates.
            DoNotDisturbManager manager = DoNotDisturbManager.getInstance(this);
            List<DoNotDisturbEntry> entries = manager.getEntries();
            mEntry = entries.get(manager.getEntryPositionById(entries, id));

            // The start is copied as the stored string, while the end is formatted again from its
            // milliseconds.
            mStartDate = mEntry.getBegin();
            mEndDate = DateUtils.getIso8601DateFormat().format(new Date(mEntry.getEndDateLong()));
        } else {
            // A new period runs from the start of this hour to the start of the next.
            mStartDate = DateUtils.getDateRounded(false);
            mEndDate = DateUtils.getDateRounded(true);
        }

        // Shows the seeded values before any dialog is opened.
        updateViews();

        startRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog preset with the current start. Cancel passes no
                // listener, so only the positive button writes mStartDate.
                final PeriodDialog dialog = new PeriodDialog(NewPeriodActivity.this);
                dialog.setTitle(getString(R.string.new_period_start))
                        .setDate(mStartDate)
                        .setNeutralButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mStartDate = dialog.getDate();
                                updateViews();
                            }
                        });
                dialog.show();
                dialog.setTransparentBackground(true);
            }
        });

        endRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the start row. The end is not checked against the start here; that order
                // is only checked in save.
                final PeriodDialog dialog = new PeriodDialog(NewPeriodActivity.this);
                dialog.setTitle(getString(R.string.new_period_end))
                        .setDate(mEndDate)
                        .setNeutralButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mEndDate = dialog.getDate();
                                updateViews();
                            }
                        });
                dialog.show();
                dialog.setTransparentBackground(true);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.new_period_activity_layout;
    }

    /**
     * Redraws both texts from the current strings. It runs after seeding and after each confirmed
     * dialog, so the texts always match the fields.
     */
    private void updateViews() {
        startDateText.setText(DateUtils.getDateAndTimeShort(this, mStartDate, false));
        endDateText.setText(DateUtils.getDateAndTimeShort(this, mEndDate, false));
    }

    private void save() {
        // This is the only check on start and end, so any pair can be picked in the dialogs. On
        // failure the screen stays open with its values kept.
        if (!DateUtils.isLegalDates(mStartDate, mEndDate)) {
            ToastUtils.showToast(R.string.new_period_end_before_start);
            return;
        }

        // Both strings become epoch milliseconds, which the entry constructors turn back into ISO
        // strings.
        long begin = DateUtils.getDateInMillis(mStartDate);
        long end = DateUtils.getDateInMillis(mEndDate);
        DoNotDisturbManager manager = DoNotDisturbManager.getInstance(this);

        if (mEntry == null) {
            // A new entry gets an empty id, the default title text and an empty description.
            // allDay becomes false through the five-argument constructor.
            DoNotDisturbEntry entry = new DoNotDisturbEntry(begin, end, "", getString(R.string.no_title), "");
            // All three outcomes send the same broadcast, so the list reloads whether the request
            // worked or not.
            manager.addEntry(entry, true, new DoNotDisturbManager.OnAddEntryListener() {
                @Override
                public void onSuccessfulResponse() {
                    sendEntriesUpdated();
                }

                @Override
                public void onUnsuccessfulResponse() {
                    sendEntriesUpdated();
                }

                @Override
                public void onFailure() {
                    sendEntriesUpdated();
                }
            });
        } else {
            // Keeps the edited entry's all-day flag, id and title, so the manager can match it by
            // id. Only begin and end change, and the description is passed empty.
            DoNotDisturbEntry entry = new DoNotDisturbEntry(begin, end, mEntry.isAllDay(), mEntry.getId(), mEntry.getTitle(), "");
            manager.updateEntry(entry, true, new DoNotDisturbManager.OnUpdateEntryListener() {
                @Override
                public void onSuccessfulResponse() {
                    sendEntriesUpdated();
                }

                @Override
                public void onUnsuccessfulResponse() {
                    sendEntriesUpdated();
                }

                @Override
                public void onFailure() {
                    sendEntriesUpdated();
                }
            });
        }

        // The manager has already stored the change locally, so the list shows it on return.
        finish();
    }

    /**
     * The list screen reloads on this broadcast, also after a failed request has rolled the
     * stored list back.
     */
    private void sendEntriesUpdated() {
        // Uses the application context because the callbacks can run after finish() has closed
        // this activity. The action string must match what the receiver registers for.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("dndEntriesUpdated"));
    }
}
