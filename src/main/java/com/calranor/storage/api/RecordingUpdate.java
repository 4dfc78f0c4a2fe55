/*
 * Pairs a recording id with a lock flag. The one-argument constructor leaves the id null until
 * setRecordingId fills it. Unlike Recording, the flag here is a primitive, so it is never null.
 */
package com.calranor.storage.api;

public class RecordingUpdate {
    private boolean locked;
    private String recordingId;

    public RecordingUpdate(boolean locked) {
        this.locked = locked;
    }

    public RecordingUpdate(String recordingId, boolean locked) {
        this.recordingId = recordingId;
        this.locked = locked;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
