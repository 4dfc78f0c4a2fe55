/*
 * Immutable request body holding only a speak id, named "speak" in JSON.
 */
package com.calranor.callerhandling.api;

import com.google.gson.annotations.SerializedName;

/**
 * Sets the key menu's speak; the JSON field is "speak", as in KeyMenuWithSpeak.
 */
public class KeyMenuSpeakId {

    @SerializedName("speak")
    private String speakId;

    public KeyMenuSpeakId(String speakId) {
        this.speakId = speakId;
    }
}
