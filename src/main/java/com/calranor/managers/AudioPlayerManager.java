/*
 * Holds one shared set of playback facts for audio files: the file now playing, the file being
 * prepared, the progress, and a paused flag. Setting the playing file also sets a playing flag and
 * a cached id from that file, then sends a local "updatePlayingIndex" broadcast so listeners can
 * refresh. Preparing state, progress and pause are stored with no broadcast.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.calranor.vvm.interfaces.AudioFile;

public class AudioPlayerManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AudioPlayerManager audioPlayerManager;
    private AudioFile audioFileCurrentlyPlaying;
    private AudioFile audioFilePreparing;
    private boolean currentlyPlaying;
    private Context context;
    private String currentlyPlayingId;
    private String currentlyPreparingId;
    private int playbackProgress;
    private boolean paused;

    public void setContext(Context context) {
        this.context = context;
    }


    private AudioPlayerManager(Context context) {
        setContext(context);
    }

    public static AudioPlayerManager getInstance(Context context) {
        if (audioPlayerManager == null) {
            // The application context is stored, not the caller's, so the long-lived instance does
            // not keep an activity alive. Once the instance exists, the context passed to later
            // calls is ignored.
            audioPlayerManager = new AudioPlayerManager(context.getApplicationContext());
        }
        return audioPlayerManager;
    }

    public AudioFile getAudioFileCurrentlyPlaying() {
        return audioFileCurrentlyPlaying;
    }

    public void setAudioFileCurrentlyPlaying(AudioFile audioFileCurrentlyPlaying) {
        // Null clears the playing state. The broadcast is sent in both cases, so listeners refresh
        // after a stop as well as after a start.
        this.currentlyPlaying = audioFileCurrentlyPlaying != null;
        this.audioFileCurrentlyPlaying = audioFileCurrentlyPlaying;
        currentlyPlayingId = audioFileCurrentlyPlaying != null ? audioFileCurrentlyPlaying.getId() : "";

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updatePlayingIndex"));
    }

    public boolean isCurrentlyPlaying() {
        return currentlyPlaying;
    }

    public void setAudioFilePreparing(AudioFile audioFilePreparing) {
        this.audioFilePreparing = audioFilePreparing;
        currentlyPreparingId = audioFilePreparing != null ? audioFilePreparing.getId() : "";
    }

    public boolean isAudioFilePreparing(AudioFile audioFile) {
        // Matches by id, ignoring case, so a different AudioFile object with the same id counts as
        // preparing. Returns false if either side is null.
        return ((audioFilePreparing != null) && (audioFile != null) && audioFile.getId().equalsIgnoreCase(audioFilePreparing.getId()));
    }

    public boolean isAudioFileCurrentlyPlaying(AudioFile audioFile) {
        // Also needs the playing flag, so a file still held after a stop would not match. The flag
        // and the file are set together in setAudioFileCurrentlyPlaying.
        return (currentlyPlaying && (audioFileCurrentlyPlaying != null) && (audioFile != null) && audioFileCurrentlyPlaying.getId().equalsIgnoreCase(audioFile.getId()));
    }

    public String getCurrentlyPlayingId() {
        // Never returns null, even before the first setter call, when the id field is still null.
        return (currentlyPlayingId != null) ? currentlyPlayingId : "";
    }

    public String getCurrentlyPreparingId() {
        return (currentlyPreparingId != null) ? currentlyPreparingId : "";
    }

    public int getPlaybackProgress() {
        return playbackProgress;
    }

    public void setPlaybackProgress(int playbackProgress) {
        this.playbackProgress = playbackProgress;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
