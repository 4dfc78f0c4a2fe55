/*
 * Lets a screen play, pause, resume, seek and stop voicemail audio through a bound
 * AudioPlaybackService, copying the playback state into the AudioPlayerManager singleton and
 * reporting each change to the given listener. The constructor cancels voicemail notifications and
 * binds and starts the service. Until onServiceConnected sets serviceBound, most calls do nothing
 * or return false. If the activity also implements ProximityListener, proximity sensing is started
 * on resume and stopped on pause, stop and stopEverything. updatePlayer starts a self-repeating
 * runnable on the handler that pushes the playback time out, and stopHandler removes it.
 */
package com.calranor.bulkactions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.calranor.dashboard.utils.NotificationHelper;
import com.calranor.interfaces.ProximityListener;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.vvm.interfaces.AudioFile;
import com.calranor.vvm.interfaces.AudioPlaybackServiceListener;
import com.calranor.vvm.services.AudioPlaybackService;

public class VoicemailPlayController {
    
    /**
     * Set only in onServiceConnected and null before that, so every use except
     * getDurationOfAudioFile and stopEverything is behind a serviceBound check.
     */
    private AudioPlaybackService audioPlaybackService;
    
    private Activity activity;
    private ProximityListener proximityListener;
    /**
     * True between onServiceConnected and onServiceDisconnected or stopEverything; setServiceBound
     * can also change it from outside.
     */
    private boolean serviceBound;
    
    /**
     * A non-null value records that startEverything has already bound and started the service;
     * stopEverything clears it.
     */
    private Intent mPlayIntent;
    
    private Handler filePlayHandler;
    /**
     * Delay in milliseconds between seekbar updates, computed in updatePlayer and read by
     * updateSeekBarRunnable.
     */
    private int updateInterval;
    
    private AudioPlaybackServiceListener listener;
    
    public VoicemailPlayController(@NonNull Activity activity, @NonNull AudioPlaybackServiceListener listener){
        this.listener = listener;
        this.activity = activity;
        if (activity instanceof ProximityListener) {
            this.proximityListener = (ProximityListener) activity;
        }
        this.filePlayHandler = new Handler();
        
        NotificationHelper.getInstance(activity.getApplicationContext()).cancelAllVoicemailNotifications();
        startEverything(activity);
    }
    
    /**
     * Used in updatePlayer as the number of steps across the seekbar when working out how often to
     * refresh it.
     */
    private final int SEEKBAR_AVG_WIDTH = 300;
    
    //connect to the service
    private ServiceConnection audioPlaybackConnection = new ServiceConnection(){
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assumes the service returns an AudioPlaybackBinder from onBind; any other binder
            // would throw ClassCastException here.
            AudioPlaybackService.AudioPlaybackBinder binder = (AudioPlaybackService.AudioPlaybackBinder)service;
            //get service
            audioPlaybackService = binder.getService();
            serviceBound = true;
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    
    public void resume() {
        AudioPlayerManager player = AudioPlayerManager.getInstance(activity);
        // Acts only when the service is bound and paused, so a second resume call does nothing;
        // proximity is restarted because pause stopped it.
        if (serviceBound && isPaused()) {
            audioPlaybackService.resume();
            player.setPaused(false);
            listener.onPlaybackResumed(audioPlaybackService.getCurrentlyPlaying());
            if (proximityListener != null) {
                proximityListener.startProximity();
            }
        }
    }
    
    public void pause() {
        // Mirrors resume: nothing happens unless the service is bound and not already paused.
        if (serviceBound && !isPaused()) {
            audioPlaybackService.pause();
            AudioPlayerManager.getInstance(activity).setPaused(true);
            listener.onPlaybackPaused(audioPlaybackService.getCurrentlyPlaying());
            if (proximityListener != null) {
                proximityListener.stopProximity();
            }
        }
    }
    
    
    /**
     * Asks the manager, not the service, which file is current; returns false while unbound even
     * if the manager still names a file.
     */
    public boolean isStarted(com.calranor.vvm.interfaces.AudioFile audioFile) {
        if (serviceBound) {
            AudioPlayerManager player = AudioPlayerManager.getInstance(activity);
            return player.isAudioFileCurrentlyPlaying(audioFile);
        }
        
        return false;
    }
    
    public boolean isPlaying() {
        if (serviceBound) {
            return audioPlaybackService.isPlaying();
        }
        return false;
    }
    
    public boolean isPaused() {
        if (serviceBound) {
            return audioPlaybackService.isPaused();
        }
        return false;
    }
    
    public void continuePlayingAt(int progress) {
        if (serviceBound) {
            audioPlaybackService.seekTo(progress);
        }
    }
    
    public int getDurationOfAudioFile() {
        return audioPlaybackService.getDuration();
    }
    
    //starts the periodic seekbar progress updates
    public void updatePlayer(AudioFile currentAudioFile) {
        
        int duration = 0;
        
        try {
            // A non-numeric duration leaves 0.
            duration = Integer.valueOf(currentAudioFile.getDuration());
        } catch (NumberFormatException ignored) {
        }
        
        int min_duration;
        float scale = activity.getResources().getDisplayMetrics().density;
        if (scale >= 2.0f) {
            min_duration = 16;
        } else {
            min_duration = 33;
        }
        // Milliseconds per step, scaled by density. Example: duration "60000" is 60 s, 300/60 = 5
        // steps a second, 1000/5 = 200 ms, and at density 2.0 that gives 100 ms. A duration under
        // 1000 makes the integer seconds 0, the divisor infinite and the interval 0, so the
        // minimum below applies.
        updateInterval = (int) ((1000.0 / ((double) SEEKBAR_AVG_WIDTH / (duration / 1000))) / activity.getResources().getDisplayMetrics().density);
        
        //do not set the delay smaller than the minimum for the screen density
        if (updateInterval < min_duration) {
            updateInterval = min_duration;
        }
        
        // Runs the first update at once, and the runnable reposts itself. Each call adds another
        // such chain, and stopHandler removes all of them.
        filePlayHandler.post(updateSeekBarRunnable);
    }
    
    public void stop(){
        if (serviceBound) {
            audioPlaybackService.stop();
        }
        // set everything back to starting values
        final AudioPlayerManager player = AudioPlayerManager.getInstance(activity);
        // Resets the manager state even when the service was never bound.
        player.setAudioFileCurrentlyPlaying(null);
        player.setAudioFilePreparing(null);
        player.setPaused(false);
        if (proximityListener != null){
            proximityListener.stopProximity();
        }
        // Gives the volume keys back to the default stream.
        activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        stopHandler();
    }
    
    public void stopEverything(){
        // Any exception, such as unbinding a connection that is not bound, is swallowed, and the
        // steps after the failing one are skipped.
        try {
            activity.unbindService(audioPlaybackConnection);
            audioPlaybackService.stopSelf();
            mPlayIntent = null;
            serviceBound = false;
            if (proximityListener != null) {
                proximityListener.stopProximity();
            }
            stopHandler();
        } catch (Exception ignored){
        }
    }
    
    private void startEverything(Activity activity){
        // Prevents a second bind and start while an intent is held.
        if(mPlayIntent == null) {
            mPlayIntent = new Intent(activity, AudioPlaybackService.class);
            activity.bindService(mPlayIntent, audioPlaybackConnection, Context.BIND_AUTO_CREATE);
            // Starting as well as binding keeps the service alive beyond the binding until
            // stopSelf is called in stopEverything.
            activity.startService(mPlayIntent);
        }
    }
    
    public void play(AudioFile audioFile) {
        if (serviceBound) {
            AudioPlayerManager player = AudioPlayerManager.getInstance(activity);
            player.setAudioFileCurrentlyPlaying(audioFile);
            player.setPaused(false);
            // The listener hears about the file before the service begins playing it.
            listener.onBeforePlaybackStarted(audioFile);
            audioPlaybackService.play(audioFile, listener, proximityListener);
        }
    }
    
    public boolean isServiceBound() {
        return serviceBound;
    }
    
    public void setServiceBound(boolean serviceBound) {
        this.serviceBound = serviceBound;
    }
    
    public void stopHandler() {
        filePlayHandler.removeCallbacks(updateSeekBarRunnable);
    }
    
    private Runnable updateSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            // While unbound, the runnable only reschedules itself, so polling continues until
            // stopHandler is called.
            if (serviceBound) {
                AudioPlayerManager player = AudioPlayerManager.getInstance(activity);
                AudioFile currentAudioFile = player.getAudioFileCurrentlyPlaying();
                player.setPlaybackProgress(audioPlaybackService.getPlaybackTime());
                listener.onUpdateProgressView(currentAudioFile, audioPlaybackService.getPlaybackTime());
            }
            //schedule the next update
            filePlayHandler.postDelayed(this,updateInterval);
        }
    };
    
}
