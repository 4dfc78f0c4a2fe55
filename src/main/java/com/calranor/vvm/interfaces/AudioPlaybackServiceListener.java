/*
 * Callbacks for playback events of an AudioFile: before start, start, resume, pause, completion,
 * and progress updates carrying an int progress.
 */
package com.calranor.vvm.interfaces;

public interface AudioPlaybackServiceListener {

    void onPlaybackStarted(AudioFile audioFile);

    void onPlaybackResumed(AudioFile audioFile);

    void onPlaybackPaused(AudioFile audioFile);

    void onPlaybackComplete(AudioFile audioFile);

    void onUpdateProgressView(AudioFile audioFile, int progress);

    void onBeforePlaybackStarted(AudioFile voicemail);
}
