/*
 * Declares accessors for a year, a month and a selected day, plus nextYear and getCurrentDay, with
 * no behaviour defined here.
 */
package com.calranor.callerhandling.interfaces;

public interface IWheelDayPicker {
    void nextYear();

    int getYear();

    int getMonth();

    int getCurrentDay();

    void setSelectedDay(int day);

    int getSelectedDay();

    void setYear(int year);

    void setMonth(int month);

    void setYearAndMonth(int year, int month);
}
