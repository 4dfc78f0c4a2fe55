/*
 * Holds a list of MessageState entries, stored by reference, with no accessor.
 */
package com.calranor.vvm.api;

import java.util.List;

public class VoicemailChangeMultipleRequest {

    private List<MessageState> messages;

    public VoicemailChangeMultipleRequest(List<MessageState> messages){
        this.messages = messages;
    }

}
