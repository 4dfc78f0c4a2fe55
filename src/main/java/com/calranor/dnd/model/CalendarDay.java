/*
 * Events collect in a list that starts empty, never null. getEvents returns that same list, so
 * changes made through it change the day.
 */
package com.calranor.dnd.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar events of one day, in the order they were added.
 */
public class CalendarDay {

    private List<CalendarEvent> events = new ArrayList<>();

    public void addEvent(CalendarEvent event) {
        events.add(event);
    }

    public List<CalendarEvent> getEvents() {
        return events;
    }
}
