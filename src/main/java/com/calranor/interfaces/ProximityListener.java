/*
 * Callback contract with a pair of methods to start and stop proximity handling.
 */
package com.calranor.interfaces;

public interface ProximityListener {

    void startProximity();

    void stopProximity();

}
