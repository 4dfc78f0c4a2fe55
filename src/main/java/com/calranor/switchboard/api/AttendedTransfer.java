/*
 * Plain holder of six public String fields with no accessors or logic.
 */
package com.calranor.switchboard.api;

public class AttendedTransfer {
    public String attendedTransferId;
    public String destination;
    public String startedAt;
    public String state;
    public String transferee;
    public String transferor;
}
