/*
 * Holds a list of voicemail id strings, stored by reference, with no accessor.
 */
package com.calranor.vvm.api;

import java.util.List;

public class VoicemailDeleteMultipleRequest {
    private List<String> voicemailIds;

    public VoicemailDeleteMultipleRequest(List<String> voicemailIds){
        this.voicemailIds = voicemailIds;
    }
}
