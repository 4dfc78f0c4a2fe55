/*
 * Opening time as hour and minute strings; the no-arg constructor leaves both null.
 */
package com.calranor.callerhandling.api;

public class Open {
    public String hour;
    public String minute;

    public Open(String hour, String minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public Open() {

    }
}
