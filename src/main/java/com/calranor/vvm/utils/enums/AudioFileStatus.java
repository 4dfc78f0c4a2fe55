/*
 * Result codes that the audio download tasks return and then map to listener callbacks.
 */
package com.calranor.vvm.utils.enums;

public enum AudioFileStatus {

    SUCCESS,
    ERROR,
    NO_NETWORK,
    NOAUTH
}
