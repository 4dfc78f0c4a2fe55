/*
 * Closing time as hour and minute strings; the no-arg constructor leaves both null.
 */
package com.calranor.callerhandling.api;

public class Close {

    public Close(String hour, String minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public Close(){

    }

    public String hour;
    public String minute;
}
