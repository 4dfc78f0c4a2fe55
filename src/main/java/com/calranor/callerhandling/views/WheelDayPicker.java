/*
 * Shows a scrolling list of day labels, each a weekday name with a day number, and tracks which
 * day is selected. The constructor reads today's date, selects an item from it, and fills the
 * wheel with labels for 20 years from the current year. After that, setYear, setMonth,
 * setYearAndMonth, nextYear and the change listener's nextYear callback rebuild a shorter list
 * through updateDays. The helpers dayOfYear, getDay and getDaysInMonth all read the shared fields
 * mYear and mMonth, so those fields must hold the wanted year and month before any list is built.
 * Outside callers cannot replace the items, because setData is blocked and only super.setData is
 * used internally.
 */
package com.calranor.callerhandling.views;

import android.content.Context;
import android.util.AttributeSet;

import com.calranor.callerhandling.interfaces.IWheelDayPicker;
import com.calranor.callerhandling.interfaces.IWheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WheelDayPicker extends WheelPicker implements IWheelDayPicker, IWheelPicker {
    private static final Map<Integer, List<Integer>> DAYS = new HashMap<>();
    /**
     * Year the 20-year label range counts from; it is set once in the constructor to the current
     * year.
     */
    private int startYear;
    /**
     * Year that the label helpers read; buildDayLabels moves it forward one year per pass and then
     * puts it back.
     */
    private int mYear;
    /**
     * Zero-based month (the public setters subtract 1); updateDays also uses it as the last month
     * it lists.
     */
    private int mMonth;
    /**
     * Day value whose item index is this value minus one; see updateSelectedDay.
     */
    private int mSelectedDay;
    private  Calendar mDayCalendar;
    private Calendar mCalendar;
    public WheelDayPicker(Context context) {
        this(context,null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On the listener's nextYear callback, the picker moves to the following year and rebuilds
        // its items; the lastYear callback leaves the state unchanged.
        setOnChangeDataListener(new OnChangeDataListener() {
            @Override
            public void nextYear(WheelPicker picker) {
                mYear++;
                updateDays();
            }

            @Override
            public void lastYear(WheelPicker picker) {

            }
        });

        // mDayCalendar is a second Calendar so getDay can move it without disturbing mCalendar.
        mCalendar = Calendar.getInstance();
        mDayCalendar = Calendar.getInstance();
        Calendar.getInstance();
        // All four starting values come from the same current-date Calendar, so the year, month
        // and day agree.
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        startYear = mCalendar.get(Calendar.YEAR);
        mSelectedDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        // Selects item day-of-month minus one; buildDayLabels then replaces this selection with
        // one based on day of year.
        updateSelectedDay();
        buildDayLabels();
    }
    /**
     * Builds one label per day of every month for each year until mYear is 20 past startYear;
     * mYear is set back to startYear once the labels are built.
     */
    private void buildDayLabels() {
        // mCalendar only records the year and month here; the labels themselves come from
        // mDayCalendar and new GregorianCalendar objects.
        mCalendar.set(Calendar.YEAR, mYear);
        mCalendar.set(Calendar.MONTH, mMonth);

        ArrayList<String> data = new ArrayList<>();
        // Read before the loop, because getDay keeps resetting mDayCalendar while the labels are built.
        int currentDay = mDayCalendar.get(Calendar.DAY_OF_YEAR);
        // Runs for exactly 20 years, each adding 365 or 366 labels, so item 0 is 1 January of
        // startYear.
        while( mYear - startYear < 20){
            for(int i=0; i < 12; i++){
                int daysInMonth =  getDaysInMonth(i);//function that return the daysOfMonth according month
                for(int j=0; j<daysInMonth;j++){
                    String dayName = getDay(dayOfYear(i, j+1));
                    String month = getMonth(i);
                    // Produces a label such as "mon. 3. Jan. " for 3 January, with a dot and a
                    // space after each part.
                    data.add(dayName +". "+ Integer.toString(j+1) +". "+ month+ ". ");
                }
            }
            mYear++;
        }
        // Resetting mYear makes later calls see the first year of the range and not the year after
        // the last one built.
        mYear = startYear;

        super.setData(data);
        // Because the list starts on 1 January, day of year 45 selects index 44, which is 14
        // February of the first year.
        setSelectedDay(currentDay);

    }
    /**
     * Lists months 0..mMonth, so with mMonth 0 the wheel gets January only.
     */
    private void updateDays() {
        mCalendar.set(Calendar.YEAR, mYear);
        mCalendar.set(Calendar.MONTH, mMonth);


        ArrayList<String> data = new ArrayList<>();

        // Months 0 through mMonth are included, so mMonth 2 in a non-leap year gives 31 + 28 + 31
        // = 90 labels.
        for(int i=0; i <= mMonth; i++){
           int daysInMonth =  getDaysInMonth(i);//function that return the daysOfMonth according month
            for(int j=0; j<daysInMonth;j++){
                String dayName = getDay(dayOfYear(i, j+1));
                // These labels use the shorter form "wed 5", with no dots and no month name.
                data.add(dayName +" "+ Integer.toString(j+1));
            }
        }
        super.setData(data);

    }
    /**
     * Converts a zero-based month and a day in mYear to a day of year; for example, month 1 day 1
     * gives 32.
     */
    private int dayOfYear(int month, int day){
        return new GregorianCalendar(mYear, month, day).get(Calendar.DAY_OF_YEAR);
    }
    private String getMonth(int i){
        switch(i){
            case 0: return "Jan";
            case 1: return "Feb";
            case 2: return "Mar";
            case 3: return "Apr";
            case 4: return "May";
            case 5: return "Jun";
            case 6: return "Jul";
            case 7: return "Aug";
            case 8: return "Sep";
            case 9: return "Oct";
            case 10: return "Nov";
            case 11: return "Dec";
            default: return "";
        }
    }
    /**
     * Returns a short lowercase weekday name for the given day of year in mYear, working it out on
     * mDayCalendar.
     */
    private String getDay(int day){
        String name ="";
        mDayCalendar.set(Calendar.YEAR, mYear);
        mDayCalendar.set(Calendar.MONTH, mMonth);
        mDayCalendar.set(Calendar.DAY_OF_YEAR,day);
        switch (mDayCalendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                name = "sun";
                break;
            case Calendar.MONDAY:
                name = "mon";
                break;
            case Calendar.TUESDAY:
                name = "tue";
                break;
            case Calendar.WEDNESDAY:
                name = "wed";
                break;
            case Calendar.THURSDAY:
                name = "thur";
                break;
            case Calendar.FRIDAY:
                name = "fri";
                break;
            case Calendar.SATURDAY:
                name = "sat";
                break;

        }
        return name;
    }

    /**
     * Uses the actual maximum of the month in mYear, so February gives 29 in a leap year. A month
     * outside 0 to 11 gives 0, and then the callers' inner loops add no labels.
     */
    private int getDaysInMonth(int month){
        int daysOfMonth =0;
        switch(month){
            case 0: daysOfMonth = new GregorianCalendar(mYear, 0, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
            case 1: daysOfMonth = new GregorianCalendar(mYear, 1, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
            case 2: daysOfMonth = new GregorianCalendar(mYear, 2, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
            case 3: daysOfMonth = new GregorianCalendar(mYear, 3, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
            case 4: daysOfMonth = new GregorianCalendar(mYear, 4, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
            case 5: daysOfMonth = new GregorianCalendar(mYear, 5, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
            case 6: daysOfMonth = new GregorianCalendar(mYear, 6, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
            case 7: daysOfMonth = new GregorianCalendar(mYear, 7, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
            case 8: daysOfMonth = new GregorianCalendar(mYear, 8, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
            case 9: daysOfMonth = new GregorianCalendar(mYear, 9, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
            case 10: daysOfMonth = new GregorianCalendar(mYear, 10, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
            case 11: daysOfMonth = new GregorianCalendar(mYear, 11, 1).
                    getActualMaximum(Calendar.DAY_OF_MONTH);break;
        }
        return daysOfMonth;
    }




    /**
     * Converts the 1-based day to a 0-based item index; for example, day 1 selects item 0.
     */
    private void updateSelectedDay() {
            setSelectedItemPosition(mSelectedDay - 1);
    }

    /**
     * Outside callers cannot replace the items; the class fills them only through super.setData.
     */
    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You can not invoke setData in WheelDayPicker");
    }

    @Override
    public int getSelectedDay() {
        return mSelectedDay;
    }

    /**
     * Moves the selection only; the item list is not rebuilt.
     */
    @Override
    public void setSelectedDay(int day) {
        this.mSelectedDay = day;
        updateSelectedDay();
    }

    @Override
    public void nextYear() {
        mYear ++;
        updateDays();
    }

    @Override
    public int getCurrentDay() {
        // Keeps only the digits of the item, so labels built here such as "mon 3" give 3.
        Object object = getData().get(getCurrentItemPosition());
        return Integer.valueOf(String.valueOf(object).replaceAll("\\D", ""));
    }

    /**
     * The month argument is 1-based; for example, (2024, 3) stores mMonth 2 and lists January to
     * March 2024.
     */
    @Override
    public void setYearAndMonth(int year,int month) {
        mYear = year;
        mMonth = month - 1;
        updateDays();
    }

    @Override
    public int getYear() {
        return mYear;
    }

    @Override
    public void setYear(int year) {
        // The list is rebuilt with the month already stored, so a call to setYear alone keeps the
        // same range of months.
        this.mYear = year;
        updateDays();
    }



    /**
     * Returns the zero-based month, one less than the value given to setMonth.
     */
    @Override
    public int getMonth() {
        return mMonth;
    }

    @Override
    public void setMonth(int month) {
        this.mMonth = month - 1;
        updateDays();
    }
}
