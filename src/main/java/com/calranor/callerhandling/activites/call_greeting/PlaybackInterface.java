/*
 * Lets other code start or stop greeting playback; WelcomeGreetingFragment implements it with its
 * own playback methods.
 */
package com.calranor.callerhandling.activites.call_greeting;

public interface PlaybackInterface {

    void stopMediaPlayback();

    void startMediaPlayback();

}
