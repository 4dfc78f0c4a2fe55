/*
 * Plain holder of four public string fields, with no behavior.
 */
package com.calranor.callerhandling.api;

public class Speak {

    public String id;
    public String speakName;
    public String speakId;
    public String duration;
}
