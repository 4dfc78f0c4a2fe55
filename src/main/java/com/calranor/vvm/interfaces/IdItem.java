/*
 * Contract for any item that exposes a string identifier.
 */
package com.calranor.vvm.interfaces;

public interface IdItem {

    String getId();
}
