/*
 * Holds one group number with its ring time as a string and the id of the press-menu item it is
 * attached to.
 */
package com.calranor.callerhandling.api;

public class GroupNumber {

    public String id;
    public String number ="";
    public String ringTime="10";

    /**
     * Both constructors assign number and ringTime outright, so the initial values above are
     * replaced even by null arguments.
     */
    public GroupNumber(String number, String ringTime) {
        this.number = number;
        this.ringTime = ringTime;
    }

    public GroupNumber(String id, String number,String ringTime) {
        this.id = id;
        this.number = number;
        this.ringTime = ringTime;
    }


    public void setAssociatedId(String id) {
         this.id = id;
    }

    public String getAssociatedId() {
        return  this.id;
    }

    public String getNumber() {
        return this.number;
    }

    public String getRingTime() {
        return this.ringTime;
    }

    public void setRingTime(String ringTime) {
        this.ringTime = ringTime;
    }
}
