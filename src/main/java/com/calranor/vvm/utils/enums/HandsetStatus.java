/*
 * Names the possible states of a handset as a fixed set of constants.
 */
package com.calranor.vvm.utils.enums;

public enum HandsetStatus {
    BUSY,
    FREE,
    RINGING,
}
