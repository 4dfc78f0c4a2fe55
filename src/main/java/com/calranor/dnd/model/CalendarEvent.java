/*
 * Holds one calendar entry: its name, description, calendar, colour code, start and end
 * timestamps, an all-day flag, and a date-only string taken from the start timestamp. The
 * constructor and setStartDate both compute noTimeDate with DateUtils.getNoTimeDate, so it follows
 * startDate. setNoTimeDate can still set that string directly. If the name is empty, the
 * constructor puts in the localized no-title string.
 */
package com.calranor.dnd.model;

import android.content.Context;
import android.text.TextUtils;

import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

public class CalendarEvent {
    String id;
    String name;
    String description;
    long startDate;
    String noTimeDate;
    long endDate;
    /**
     * Stored as an int; isAllDay treats only the value 1 as all-day.
     */
    int allDay;
    String calendar;
    String colorCode;

    public CalendarEvent(Context context, String name, String description, String calendar, long startDate, long endDate, int allDay, String colorCode) {
        this.name = name;
        this.description = description;
        this.startDate = startDate;
        // Goes through the setter so the date-only string comes from the same startDate that was
        // just stored.
        this.setNoTimeDate(DateUtils.getNoTimeDate(startDate));
        this.endDate = endDate;
        this.allDay = allDay;
        this.calendar = calendar;
        this.colorCode = colorCode;

        // TextUtils.isEmpty is true for both null and "", so either becomes the no-title string;
        // setName does no such replacement.
        if (TextUtils.isEmpty(this.name)) {
            this.name = context.getString(R.string.no_title);
        }
    }

    public String getColorCode() {
        return colorCode;
    }

    /**
     * Leaves every field at its Java default: null strings, 0 timestamps, allDay 0 (isAllDay
     * false) and noTimeDate null until setStartDate or setNoTimeDate runs.
     */
    public CalendarEvent() {

    }

    public String getId() {
        return id;
    }

    /**
     * Takes an int but stores its decimal text, so setId(42) makes getId return "42".
     */
    public void setId(int id) {
        this.id = Integer.toString(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartDate() {
        return startDate;
    }

    /**
     * Recomputes the date-only string so it stays in step with the new start timestamp.
     */
    public void setStartDate(long startDate) {
        this.startDate = startDate;
        this.setNoTimeDate(DateUtils.getNoTimeDate(startDate));
    }

    public void setNoTimeDate(String noTimeDate) {
        this.noTimeDate = noTimeDate;
    }

    public String getNoTimeDate() {
        return noTimeDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Any value other than 1, including 0 or 2, reads as not all-day.
     */
    public boolean isAllDay() {
        return this.allDay == 1;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }
}
