/*
 * Pairs a message id with a state string; the constructor fixes the id, while setState can change
 * the state later.
 */
package com.calranor.vvm.api;

/**
 * The new state ("new", "checked" or "archived") of one voicemail message.
 */
public class MessageState {

    private String id;
    private String state;

    public MessageState(String id, String state) {
        this.id = id;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
