/*
 * Key menu payload with an extra id written as the JSON field "speak" beside "actions".
 */
package com.calranor.callerhandling.api;

import com.google.gson.annotations.SerializedName;

public class KeyMenuWithSpeak extends KeyMenuDTO {

    @SerializedName("speak")
    private String speakId;

    public String getSpeakId() {
        return speakId;
    }

    public void setSpeakId(String speakId) {
        this.speakId = speakId;
    }
}
