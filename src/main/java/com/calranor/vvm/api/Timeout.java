/*
 * Holds one integer timeout, set by the constructor and read by getTimeout.
 */
package com.calranor.vvm.api;

public class Timeout {
    private int timeout;

    public Timeout(int timeout){
        this.timeout = timeout;
    }

    public int getTimeout(){
        return this.timeout;
    }
}
