/*
 * Describes one weekday's opening hours and turns them into a live state. Open and Close hold raw
 * hour and minute strings. getOpenDate and getCloseDate convert them through DateUtils using
 * weekday and the nextWeek flag, and getOpenState compares the current time with both. Missing
 * hours show as NOT_SET in getOpenState and as "Closed" in toString.
 */
package com.calranor.callerhandling.api;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

import org.joda.time.DateTime;

public class Day {

    /**
     * Resolves title as a string resource through the application context, so that context must be
     * available; open and close start null.
     */
    public Day(int title, String weekday) {
        this.title = BaseApplication.getContext().getString(title);
        this.weekday = weekday;
    }

    public Day(String title, Open open, Close close, String weekday) {
        this.title = title;
        this.weekday = weekday;
        this.open = open;
        this.close = close;
    }

    /**
     * Only constructor that sets nextWeek, which is passed to DateUtils when the open and close
     * dates are computed.
     */
    public Day(String title, Open open, Close close, String weekday, boolean nextWeek){
        this(title, open, close, weekday);
        this.nextWeek = nextWeek;
    }

    /**
     * Leaves title and weekday null; only the hours are set.
     */
    public Day(Open open, Close close) {
        this.open = open;
        this.close = close;
    }

    public Open open;
    public Close close;

    public String weekday;
    public String title;

    private boolean nextWeek;

    public String getWeekday() {
        return weekday;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Open getOpen() {
        return open;
    }

    public void setOpen(Open open) {
        this.open = open;
    }

    public Close getClose() {
        return close;
    }

    public void setClose(Close close) {
        this.close = close;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public DateTime getOpenDate(){
        if (open == null){
            return null;
        }
        return DateUtils.openingHoursToDate(open.hour, open.minute, weekday, nextWeek);
    }

    public DateTime getCloseDate(){
        if (close == null){
            return null;
        }
        return DateUtils.openingHoursToDate(close.hour, close.minute, weekday, nextWeek);
    }

    public OpenState getOpenState() {
        if (open == null || close == null){
            return OpenState.NOT_SET;
        }
        DateTime startDate = getOpenDate();
        DateTime endDate = getCloseDate();

        if (startDate == null || endDate == null){
            return OpenState.NOT_SET;
        }

        // isBefore is strict, so now equal to the opening instant gives OPEN_NOW and now equal to
        // the closing instant gives CLOSED. Example: with dates of 09:00 and 17:00 today, 08:59
        // gives NOT_OPEN_YET, 12:00 OPEN_NOW and 17:00 CLOSED.
        DateTime now = DateTime.now();
        if (now.isBefore(startDate)){
            return OpenState.NOT_OPEN_YET;
        } else if (now.isBefore(endDate)){
            return OpenState.OPEN_NOW;
        }
        return OpenState.CLOSED;
    }

    public enum OpenState {
        NOT_OPEN_YET,
        OPEN_NOW,
        CLOSED,
        NOT_SET
    }

    @Override
    public String toString() {
        if (open == null || close == null){
            return "Closed";
        }
        // Fills the format resource with open hour, open minute, close hour and close minute, in
        // that order.
        return BaseApplication.getContext().getString(R.string.opening_hours_time_format, open.hour, open.minute, close.hour, close.minute);
    }
}
