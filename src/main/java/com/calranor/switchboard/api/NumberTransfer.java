/*
 * Immutable holder of one destination string, set only by the constructor.
 */
package com.calranor.switchboard.api;

public class NumberTransfer {
    private final String destination;

    public NumberTransfer(String destination) {
        this.destination = destination;
    }
}
