/*
 * Both ends of a period are stored as strings and converted on demand. The constructors format
 * milliseconds through toIso8601, and getStartDateLong and getEndDateLong parse them back through
 * DateUtils. addHour rewrites only the end. The no-argument constructor leaves begin, end, title
 * and description null and id empty.
 */
package com.calranor.dnd.api;

import com.calranor.vvm.utils.DateUtils;

import java.util.Date;

/**
 * One do-not-disturb period. Begin and end are ISO 8601 strings (UTC), as the server sends them;
 * the constructors take them in milliseconds.
 */
public class DoNotDisturbEntry {

    /**
     * One hour is 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long HOUR_IN_MILLIS = 3600000;

    /**
     * Empty rather than null for the list header and for new entries the server has not numbered
     * yet, since entries are looked up by comparing ids.
     */
    private String id = "";
    private String begin;
    private String end;
    private boolean allDay;
    private String title;
    private String description;

    public DoNotDisturbEntry() {
    }

    public DoNotDisturbEntry(long begin, long end, String id, String title, String description) {
        this(begin, end, false, id, title, description);
    }

    public DoNotDisturbEntry(long begin, long end, boolean allDay, String id, String title, String description) {
        this.begin = toIso8601(begin);
        this.end = toIso8601(end);
        this.allDay = allDay;
        this.id = id;
        this.title = title;
        this.description = description;
    }

    /**
     * Shared by both constructors and addHour, so every stored time has the same string form.
     */
    private static String toIso8601(long time) {
        return DateUtils.getIso8601DateFormat().format(new Date(time));
    }

    public String getId() {
        return id;
    }

    public String getBegin() {
        return begin;
    }

    public long getStartDateLong() {
        return DateUtils.getDateInMillis(begin);
    }

    public long getEndDateLong() {
        return DateUtils.getDateInMillis(end);
    }

    /**
     * Sets the end to one hour after the given time.
     */
    public void addHour(long time) {
        // For example, time = 0 gives an end at 3,600,000 ms. begin is left as it is.
        end = toIso8601(time + HOUR_IN_MILLIS);
    }

    public boolean isAllDay() {
        return allDay;
    }

    public String getTitle() {
        return title;
    }
}
