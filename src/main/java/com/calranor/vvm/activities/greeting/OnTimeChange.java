/*
 * Single-method listener that receives an integer time value on each change.
 */
package com.calranor.vvm.activities.greeting;

public interface OnTimeChange {
    void onChange(int time);
}
