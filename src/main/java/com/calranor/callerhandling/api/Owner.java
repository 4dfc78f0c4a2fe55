/*
 * Read-only holder filled when a Lookup is parsed; it has no setter.
 */
package com.calranor.callerhandling.api;

/**
 * The registered owner of a number, as the 118 lookup returns it.
 */
public class Owner {

    private String name;

    public String getName() {
        return name;
    }
}
