/*
 * Holds a messages list that no code here assigns, so getMessages returns null until the field is
 * filled from outside.
 */
package com.calranor.vvm.api;

import java.util.List;

/**
 * Holds the list of voicemail messages and passes it out as-is, without copying.
 */
public class MessagesResponse {

    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }
}
