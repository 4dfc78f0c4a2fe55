/*
 * Keeps the given list by reference without copying it, so later changes by the caller show up in
 * this body.
 */
package com.calranor.models;

import java.util.List;

/**
 * Body of DELETE /call-recording/recordings: the ids of the recordings to delete, like
 * VoicemailDeleteMultipleRequest for voicemails.
 */
public class RecordingDeleteList {
    private List<String> recordingIds;

    public RecordingDeleteList(List<String> recordingIds) {
        this.recordingIds = recordingIds;
    }
}
