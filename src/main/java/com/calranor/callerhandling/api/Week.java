/*
 * Holds a week of opening hours in seven Day fields and picks the day to show as today or the next
 * open day. setDays fills the fields from a Monday-first list. getDays builds a display list with
 * localized titles and weekday keys, and getTodayOrNextOpenDay stores that list in days. Lookups
 * go through getDay, which maps Calendar weekday numbers to fields, and getNextOpenDay, which
 * moves forward one day per recursion step.
 */
package com.calranor.callerhandling.api;

import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Week {

    public Week() {
    }

    public Week(List<Day> daysParams) {
        setDays(daysParams);
    }

    /**
     * Expects at least seven entries, Monday first, and throws IndexOutOfBoundsException with
     * fewer; null leaves the fields as they were. The cached days list is not touched.
     */
    public void setDays(List<Day> daysParams) {
        if (daysParams != null) {
            monday = daysParams.get(0);
            tuesday = daysParams.get(1);
            wednesday = daysParams.get(2);
            thursday = daysParams.get(3);
            friday = daysParams.get(4);
            saturday = daysParams.get(5);
            sunday = daysParams.get(6);
        }
    }

    /**
     * Cache for getDays, assigned only by getTodayOrNextOpenDay; while it is null, getDays
     * rebuilds the list on every call.
     */
    private List<Day> days;

    public List<Day> getDays() {
        if (days != null) {
            return days;
        } else {
            List<Day> newDays = new ArrayList<>();
            // Each rebuilt Day gets a localized title and a lowercase weekday key, copies only
            // open and close from the stored Day, and replaces that field. A null field stays
            // null, while the list still gets a Day with no hours.
            Day rebuiltDay = new Day(R.string.monday, "monday");
            if (monday != null) {
                rebuiltDay.open = monday.open;
                rebuiltDay.close = monday.close;
                monday = rebuiltDay;
            }
            newDays.add(rebuiltDay);
            rebuiltDay = new Day(R.string.tuesday, "tuesday");
            if (tuesday != null) {
                rebuiltDay.open = tuesday.open;
                rebuiltDay.close = tuesday.close;
                tuesday = rebuiltDay;
            }
            newDays.add(rebuiltDay);
            rebuiltDay = new Day(R.string.wednesday, "wednesday");
            if (wednesday != null) {
                rebuiltDay.open = wednesday.open;
                rebuiltDay.close = wednesday.close;
                wednesday = rebuiltDay;
            }
            newDays.add(rebuiltDay);
            rebuiltDay = new Day(R.string.thursday, "thursday");
            if (thursday != null) {
                rebuiltDay.open = thursday.open;
                rebuiltDay.close = thursday.close;
                thursday = rebuiltDay;
            }
            newDays.add(rebuiltDay);
            rebuiltDay = new Day(R.string.friday, "friday");
            if (friday != null) {
                rebuiltDay.open = friday.open;
                rebuiltDay.close = friday.close;
                friday = rebuiltDay;
            }
            newDays.add(rebuiltDay);
            rebuiltDay = new Day(R.string.saturday, "saturday");
            if (saturday != null) {
                rebuiltDay.open = saturday.open;
                rebuiltDay.close = saturday.close;
                saturday = rebuiltDay;
            }
            newDays.add(rebuiltDay);
            rebuiltDay = new Day(R.string.sunday, "sunday");
            if (sunday != null) {
                rebuiltDay.open = sunday.open;
                rebuiltDay.close = sunday.close;
                sunday = rebuiltDay;
            }
            newDays.add(rebuiltDay);
            return newDays;
        }
    }

    public Day getTodayOrNextOpenDay() {
        // Caches the list; the first build also replaces the non-null fields, so getDay then
        // returns Days with titles and weekday keys.
        days = getDays();
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers the days from Sunday as 1 to Saturday as 7, which getDay and
        // getNextOpenDay rely on.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        Day todayDay = getDay(day);
        // Today is skipped when it has no Day, lacks hours or has already closed; NOT_SET and
        // NOT_OPEN_YET days are kept.
        if (todayDay == null
                || todayDay.open == null
                || todayDay.close == null
                || todayDay.getOpenState().equals(Day.OpenState.CLOSED)){
            return getNextOpenDay(day, 1);
        }
        return todayDay;
    }

    private Day getNextOpenDay(int dayWeek, int recursion) {
        // Advances one day with wrap-around: Saturday 7 gives 7 % 7 + 1 = 1 (Sunday), and Monday 2
        // gives 3 (Tuesday).
        dayWeek = dayWeek % 7 +1;
        Day nextDay = getDay(dayWeek);

        // After seven steps dayWeek is back at the starting weekday. That day is returned as a
        // copy flagged nextWeek whatever its hours, and null only if its field is null.
        if (recursion == 7){
            if (nextDay == null){
                return null;
            }
            return new Day(nextDay.title, nextDay.open, nextDay.close, nextDay.getWeekday(), true);
        }
        if (nextDay == null
                || nextDay.open == null
                || nextDay.close == null
                || nextDay.getOpenState().equals(Day.OpenState.CLOSED)){
            return getNextOpenDay(dayWeek, ++recursion);
        }
        return nextDay;
    }

    private Day getDay(int day) {
        Day todayDay;
        switch (day) {
            case Calendar.MONDAY:
                todayDay = monday;
                break;
            case Calendar.TUESDAY:
                todayDay = tuesday;
                break;
            case Calendar.WEDNESDAY:
                todayDay = wednesday;
                break;
            case Calendar.THURSDAY:
                todayDay = thursday;
                break;
            case Calendar.FRIDAY:
                todayDay = friday;
                break;
            case Calendar.SATURDAY:
                todayDay = saturday;
                break;
            case Calendar.SUNDAY:
                todayDay = sunday;
                break;
            // Values outside Calendar's weekday constants fall back to Monday.
            default:
                todayDay = monday;
        }
        return todayDay;
    }

    private Day monday;
    private Day tuesday;
    private Day wednesday;
    private Day thursday;
    private Day friday;
    private Day saturday;
    private Day sunday;
}
