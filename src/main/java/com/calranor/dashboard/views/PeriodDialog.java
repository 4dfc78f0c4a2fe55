/*
 * Shows a dialog where the user picks a date and time on three wheels: days from today through the
 * end of the twelfth month ahead, hours, and minutes in steps of five. The constructor builds the
 * day labels month by month and records the start year and today's zero-based day of year. getDate
 * later combines those with the day wheel position to rebuild a calendar date. Each wheel
 * selection reformats that date into the subtitle, while setDate moves the wheels to a given ISO
 * 8601 time.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calranor.callerhandling.views.WheelPicker;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PeriodDialog extends AbsOrdinaryDialog<PeriodDialog>  implements WheelPicker.OnWheelChangeListener,
                                                                                WheelPicker.OnDataUpdatingListener {

    private Button neutralButton;
    private Button positiveButton;
    private Button negativeButton;
    private Context mContext;
    /**
     * Year used by getDay and getDaysInMonth; the constructor's label loop advances it by one when
     * the months wrap past December, so after construction it can hold next year rather than the
     * current one.
     */
    private int mYear;
    private WheelPicker dayPicker ;
    private WheelPicker wheelLeft2 ;
    private WheelPicker wheelRight2;
    /**
     * Zero-based day of year for today (DAY_OF_YEAR minus 1), so adding the day wheel position
     * gives a zero-based index into the year; getDate adds the 1 back.
     */
    private int currentDayOfYear;
    /**
     * Length of the current year, 365 or 366, used to wrap day indexes in getDate and
     * daysAfterToday.
     */
    private int totalDaysInYear;
    /**
     * Year the day wheel starts in; getDate adds whole-year offsets to it.
     */
    private int startYear;
    private TextView subTitle;
    private TextView title;

    @Override
    public void onWheelScrolled(int offset, WheelPicker picker) {

    }

    @Override
    public void onWheelScrollStateChanged(int state, int deceleratingDuration) {

    }

    /**
     * All three wheels register this dialog as their listener, so a new day, hour or minute
     * refreshes the subtitle.
     */
    @Override
    public void onWheelSelected(int position, WheelPicker picker) {

        updateSubtitleDate();
    }

    /**
     * Rebuilds the date from the current wheel positions through getDate and shows its short
     * date-and-time form.
     */
    private void updateSubtitleDate(){
        subTitle.setText(DateUtils.getDateAndTimeShort(mContext, getDate(), false));
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    public PeriodDialog(Context context) {
        super(context);
        mContext = context;
        neutralButton = findView(R.id.ld_btn_neutral);
        negativeButton = findView(R.id.ld_btn_no);
        positiveButton = findView(R.id.ld_btn_positive);

        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        currentDayOfYear = today.get(Calendar.DAY_OF_YEAR)-1;
        totalDaysInYear = today.getActualMaximum(Calendar.DAY_OF_YEAR);

        today.set(Calendar.YEAR, mYear);
        today.set(Calendar.MONTH, month);

        // Read before the loop below can bump mYear, so it keeps the current year.
        startYear = today.get(Calendar.YEAR);

        // One entry per day from today through the next twelve months
        List<String> dayData = new ArrayList<String>();
        // m2 runs over twelve consecutive months; starting in March (2) it goes from 2 to 13, and
        // 13 % 12 = 1 gives February of the next year.
        int startMonth = today.get(Calendar.MONTH);
        for (int m2 = startMonth; m2 <= startMonth + 11; m2++) {
            // Month index 12 is January of the following year, so mYear is advanced before
            // getDaysInMonth and getDay use it for that and all later months.
            if (m2 == 12) mYear++;
            int m = m2 % 12;

            int daysInMonth = getDaysInMonth(m);
            int startDayList = 0;

            // Only the first month is cut short, starting at today's day, so position 0 of the day
            // wheel is today; on 20 March startDayList is 19 and the first label is for the 20th.
            if (m2 == startMonth){
                startDayList = day - 1;
            }
            for (int d = startDayList; d< daysInMonth; d++)
            {
                // Each label joins the short weekday, day number and month name; getDate never
                // parses it and uses only the wheel position.
                dayData.add(
                        getDay(d + 1,m) + ". " + (d + 1) + ". " +  getMonth(m) + ". "
                );

            }
        }

        List<String> hourData = new ArrayList<String>();

        // Hours 0 to 23, zero-padded to two digits, so an hour's position equals the hour itself,
        // which setDate relies on.
        for (int h = 0; h< 24; h++)
        {
            if (h < 10){
                hourData.add("0" + h);
            } else {
                hourData.add(Integer.toString(h));
            }
        }

        List<String> minuteData = new ArrayList<String>();

        // Twelve minute labels, 00 to 55 in steps of five, so position p stands for minute p * 5.
        for (int m = 0; m< 56; m+=5)
        {
            if (m < 10){
                minuteData.add("0" + m);
            } else {
                minuteData.add(Integer.toString(m));
            }
        }

        dayPicker = findView(R.id.wheel_date_picker_day);
        dayPicker.setItemAlign(WheelPicker.ALIGN_CENTER);
        dayPicker.setData(dayData);

        wheelLeft2 = findView(R.id.second_wheel_left);
        wheelLeft2.setItemAlign(WheelPicker.ALIGN_CENTER);
        wheelLeft2.setData(hourData);
        wheelRight2 = findView(R.id.second_wheel_right);
        wheelRight2.setData(minuteData);
        wheelRight2.setItemAlign(WheelPicker.ALIGN_CENTER);
        dayPicker.setOnWheelChangeListener(this);
        wheelLeft2.setOnWheelChangeListener(this);
        wheelRight2.setOnWheelChangeListener(this);
        dayPicker.setOnDataUpdatingListener(this);
        subTitle = findView(R.id.ld_subTitle);
        title = findView(R.id.ld_title);
    }

    /**
     * Moves the wheels to the given ISO 8601 time and refreshes the subtitle. Minutes round down
     * to the five-minute steps: 37 gives position 37 / 5 = 7, the 35 label. The day position comes
     * from daysAfterToday, so the date should fall within the wheel's range from today.
     */
    public PeriodDialog setDate(String datetime){
        Calendar cal = DateUtils.getCalendarFromIso8601(datetime);
        int hourInt = cal.get(Calendar.HOUR_OF_DAY);
        int minuteInt = cal.get(Calendar.MINUTE);
        wheelLeft2.setSelectedItemPosition(hourInt);
        wheelRight2.setSelectedItemPosition(minuteInt/5);
        dayPicker.setSelectedItemPosition(daysAfterToday(cal));

        updateSubtitleDate();

        return this;
    }

    /**
     * Counts days from today by day-of-year difference, wrapping once by the current year's length
     * when the date lies earlier in the year. With today at day 360 of 365 and a date at day 5, 5
     * - 360 is negative, so the result is 365 + 5 - 360 = 10. Only day of year is compared, not
     * the year.
     */
    private int daysAfterToday(Calendar datetime){
        int days = datetime.get(Calendar.DAY_OF_YEAR) - Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (days < 0){
            days = totalDaysInYear +datetime.get(Calendar.DAY_OF_YEAR) - Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        }
        return days;

    }

    /**
     * Maps a zero-based Calendar month to its localized name from string resources; anything
     * outside 0 to 11 gives an empty string.
     */
    private String getMonth(int month) {
        switch (month) {
            case 0:
                return mContext.getString(R.string.jan);
            case 1:
                return mContext.getString(R.string.feb);
            case 2:
                return mContext.getString(R.string.mar);
            case 3:
                return mContext.getString(R.string.apr);
            case 4:
                return mContext.getString(R.string.may);
            case 5:
                return mContext.getString(R.string.jun);
            case 6:
                return mContext.getString(R.string.jul);
            case 7:
                return mContext.getString(R.string.aug);
            case 8:
                return mContext.getString(R.string.sep);
            case 9:
                return mContext.getString(R.string.oct);
            case 10:
                return mContext.getString(R.string.nov);
            case 11:
                return mContext.getString(R.string.dec);
        }
        return "";
    }

    /**
     * Finds the short weekday name for a day in mYear, so mYear must already be right for that
     * month when called; the calendar is cleared first so no current time fields affect the
     * lookup.
     */
    private String getDay(int _day, int month) {
        Calendar c = new GregorianCalendar();
        c.clear();
        c.set(Calendar.YEAR, mYear);
        c.set(Calendar.MONTH,month);
        c.set(Calendar.DAY_OF_MONTH, _day);
        int day= c.get(Calendar.DAY_OF_WEEK);
        // getShortWeekdays is indexed by the DAY_OF_WEEK constants 1 to 7, so the value can be
        // used directly.
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] days = dfs.getShortWeekdays();
        String dayOfTheWeek = days[day];

        if (!dayOfTheWeek.isEmpty()){
            // When the name contains a dot, its last character is cut off, removing a trailing
            // period.
            if (dayOfTheWeek.contains(".")){
                dayOfTheWeek = dayOfTheWeek.substring(0, dayOfTheWeek.length() - 1);
            }
        } else {
            dayOfTheWeek = "";
        }

        return dayOfTheWeek;
    }

    /**
     * Returns the day count of a zero-based month in mYear, so February gives 29 only in a leap
     * mYear; months outside 0 to 11 return 0.
     */
    private int getDaysInMonth(int month) {
        switch (month) {
            case 0:
                return new GregorianCalendar(mYear, 0, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 1:
                return new GregorianCalendar(mYear, 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 2:
                return new GregorianCalendar(mYear, 2, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return new GregorianCalendar(mYear, 3, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 4:
                return new GregorianCalendar(mYear, 4, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 5:
                return new GregorianCalendar(mYear, 5, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 6:
                return new GregorianCalendar(mYear, 6, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 7:
                return new GregorianCalendar(mYear, 7, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 8:
                return new GregorianCalendar(mYear, 8, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 9:
                return new GregorianCalendar(mYear, 9, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 10:
                return new GregorianCalendar(mYear, 10, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 11:
                return new GregorianCalendar(mYear, 11, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return 0;
    }

    public PeriodDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public PeriodDialog setNegativeButton(@StringRes int resId, View.OnClickListener listener) {
        return setNegativeButton(string(resId), listener);
    }


    public PeriodDialog setNegativeButton(String resId, @Nullable View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(resId);
        negativeButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }


    public PeriodDialog setNeutralButtonText(@StringRes int resId) {
        return setNeutralButton(string(resId), null);
    }


    public PeriodDialog setNeutralButtonText(String resId) {
        return setNeutralButton(resId, null);
    }

    public PeriodDialog setNeutralButton(@StringRes int resId, @Nullable View.OnClickListener listener) {
        return setNeutralButton(string(resId), listener);
    }


    public PeriodDialog setNeutralButton(String resId, @Nullable View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(resId);
        neutralButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    public PeriodDialog setPositiveButton( String resId, @Nullable View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(resId);
        positiveButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }


    /**
     * Colors only the neutral and positive button text; the negative button keeps its current
     * color.
     */
    public PeriodDialog setButtonsColor(@ColorInt int color) {
        neutralButton.setTextColor(color);
        positiveButton.setTextColor(color);
        return this;
    }


    public PeriodDialog setButtonsColorRes(@ColorRes int colorRes) {
        return setButtonsColor(color(colorRes));
    }

    public PeriodDialog setOnButtonClickListener(View.OnClickListener listener) {
        return setOnButtonClickListener(true, listener);
    }

    /**
     * Sets the listener on the neutral button only, replacing whatever setNeutralButton attached;
     * with closeOnClick false it is set without the CloseOnClickDecorator wrapper.
     */
    public PeriodDialog setOnButtonClickListener(boolean closeOnClick, View.OnClickListener listener) {
        View.OnClickListener decoratedListener = closeOnClick ? new CloseOnClickDecorator(listener) : listener;
        neutralButton.setOnClickListener(decoratedListener);
        return this;
    }

    public PeriodDialog setNeutralButtonColor(@ColorInt int color) {
        neutralButton.setTextColor(color);
        return this;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_period;
    }

    public PeriodDialog setTitle(String title){
        this.title.setText(title);
        return this;
    }

    /**
     * Turns the wheel positions into a date. The absolute day index divided by the year length
     * gives the year offset. For example, currentDayOfYear 360, position 10, 365 days: 370/365
     * gives year +1, and 370 % 365 + 1 = 6 gives the 6th day of the next year.
     */
    public String getDate(){

        Double dayPercent = (double)1/totalDaysInYear;
        Double multiplied = (double)(currentDayOfYear + dayPicker.getCurrentItemPosition()) * dayPercent;
        int year = startYear + multiplied.intValue();
        // The + 1 after the remainder makes the day 1-based for DAY_OF_YEAR, so the last day of a
        // year stays in that year.
        int day = (currentDayOfYear+dayPicker.getCurrentItemPosition())%totalDaysInYear + 1;
        // The calendar starts at the current moment in the CET zone, so seconds and milliseconds
        // keep their current values; only day of year, year, hour and minute are replaced.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        cal.set(Calendar.DAY_OF_YEAR, day);
        cal.set(Calendar.YEAR, year);
        // Hour and minute come from the label text at the selected position, so "07" parses to 7
        // and the minute label "35" to 35.
        int hour = Integer.parseInt(String.valueOf(wheelLeft2.getData().get(wheelLeft2.getCurrentItemPosition())));
        cal.set(Calendar.HOUR_OF_DAY,hour);
        int minutes = Integer.parseInt(String.valueOf(wheelRight2.getData().get(wheelRight2.getCurrentItemPosition())));
        cal.set(Calendar.MINUTE, minutes);

        return DateUtils.getDateFromCalender(cal);
    }

    /**
     * Called by the day wheel as its data-updating listener; it only writes a debug log line.
     */
    @Override
    public void onDataUpdating() {
        Log.d("Updating data: ", "updating to false");
    }

}
