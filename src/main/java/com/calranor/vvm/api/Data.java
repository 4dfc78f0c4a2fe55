/*
 * Wraps one name string, set by the constructor, with no getter or setter.
 */
package com.calranor.vvm.api;

public class Data {

    private String name;

    public Data(String name) {
        this.name = name;
    }
}
