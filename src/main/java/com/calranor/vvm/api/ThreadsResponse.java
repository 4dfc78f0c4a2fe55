/*
 * Wraps a list of voicemail threads; the constructor and setter store the given list reference
 * without copying it.
 */
package com.calranor.vvm.api;

import java.util.List;

public class ThreadsResponse {

    private List<VoicemailThread> threads;

    public ThreadsResponse(List<VoicemailThread> threads){
        this.threads = threads;
    }

    public List<VoicemailThread> getThreads(){ return threads; }

    public void setThreads(List<VoicemailThread> threads){
        this.threads = threads;
    }
}
