/*
 * Plays one cached voicemail or recording at a time through a MediaPlayer and lets bound clients
 * start, pause, resume, seek and stop it. The player's state is mirrored in a private enum, and
 * each public method checks that enum before calling a MediaPlayer method that would throw in the
 * wrong state. Playback position is tracked by wall clock in mPlaybackStartTime, mPauseProgress
 * and wasPaused. When an "outputChanged" local broadcast arrives, reinitialize rebuilds the player
 * on the current earpiece or speaker route, and onMediaPlayerPrepared then restores the saved
 * position and paused state. Clients get the service through AudioPlaybackBinder, receive start
 * and completion callbacks, and unbinding stops playback.
 */
package com.calranor.vvm.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.interfaces.ProximityListener;
import com.calranor.storage.api.Recording;
import com.calranor.vvm.R;
import com.calranor.vvm.interfaces.AudioFile;
import com.calranor.vvm.interfaces.AudioPlaybackServiceListener;
import com.calranor.vvm.utils.OutputUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlaybackService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Only these two values are accepted by setAudioOutputType; any other value makes it throw.
     */
    public static final int AUDIO_OUTPUT_EARPIECE = 0;
    public static final int AUDIO_OUTPUT_SPEAKERS = 1;

    private AudioPlaybackServiceListener mListener;
    private AudioFile mCurrentlyPlaying;

    /**
     * Wall-clock time in ms at which position zero would have played, so elapsed time equals
     * position; 0 means nothing is being tracked and getPlaybackTime reports 0.
     */
    private long mPlaybackStartTime = 0;
    /**
     * Position in ms saved on pause, on seek while paused, or before a reinitialize; resume and
     * onMediaPlayerPrepared read it back.
     */
    private long mPauseProgress;
    /**
     * Set only by reinitialize so that the next prepare restores mPauseProgress instead of playing
     * from zero; cleared by playFile, stop and the prepared handler.
     */
    private boolean keepProgress;
    private boolean wasPaused;
    private Handler handler;

    private MediaPlayer mMediaPlayer;
    /**
     * MediaPlayer does not expose its state, so this copy must be updated through
     * updateMediaPlayerState after every transition or the guards below will let invalid calls
     * through.
     */
    private MediaPlayerState mMediaPlayerState = MediaPlayerState.IDLE;

    /**
     * Stream used for audio focus requests; setAudioOutputType switches it between voice call and
     * music.
     */
    private int audioStreamType = AudioManager.STREAM_VOICE_CALL;
    private AudioManager mAudioManager;

    private final IBinder mAudioBinder = new AudioPlaybackBinder();
    private ProximityListener proximityListener;

    private BroadcastReceiver outputChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action must match the IntentFilter registered in onCreate. PREPARING, STOPPED,
            // PLAYBACK_COMPLETED, ERROR and END are left alone, so a finished or stopped file is
            // not restarted by a route change.
            if ("outputChanged".equals(intent.getAction())) {
                if (mMediaPlayerState == MediaPlayerState.IDLE || mMediaPlayerState == MediaPlayerState.INITIALIZED ||
                        mMediaPlayerState == MediaPlayerState.PREPARED || mMediaPlayerState == MediaPlayerState.STARTED ||
                        mMediaPlayerState == MediaPlayerState.PAUSED) {
                    reinitialize();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        initMediaPlayer();

        // Registered with the local broadcast manager, so only senders in this process reach it;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(outputChangeReceiver, new IntentFilter("outputChanged"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (handler != null) {
                // Drops a pending delayed playFile so it cannot run against the released player.
                handler.removeCallbacksAndMessages(null);
            }
            mMediaPlayer.release();
            // Marking the state END makes every guarded method skip the released player.
            updateMediaPlayerState(MediaPlayerState.END);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(outputChangeReceiver);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void initMediaPlayer() {
        AppUtils.log(this, "AudioPlaybackService initMediaPlayer()");

        mMediaPlayer = new MediaPlayer();

        // Keeps the CPU awake while audio plays with the screen off.
        mMediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

        // The new player is in IDLE, one of the states in which setAudioOutputType applies
        // attributes.
        updateAudioOutput();

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // onMediaPlayerPrepared chooses between starting from zero and restoring a saved
                // position.
                onMediaPlayerPrepared(mediaPlayer);
            }
        });

        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    // Focus changes are ignored.
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };


    public void resume() {
        AppUtils.log(this, "AudioPlaybackService resume()");

        mAudioManager.requestAudioFocus(mAudioFocusListener, audioStreamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);

        // Backdates the start time by the paused position so that getPlaybackTime continues from
        // there: paused at 12000 ms and resumed at time T gives a start of T−12000, and a reading
        // 3 s later returns 15000.
        mPlaybackStartTime = System.currentTimeMillis() - mPauseProgress;
        wasPaused = false;

        // In other states only the clock fields and focus change, and the player is untouched.
        if (mMediaPlayerState == MediaPlayerState.PREPARED || mMediaPlayerState == MediaPlayerState.STARTED ||
                mMediaPlayerState == MediaPlayerState.PAUSED || mMediaPlayerState == MediaPlayerState.PLAYBACK_COMPLETED) {
            mMediaPlayer.start();
            updateMediaPlayerState(MediaPlayerState.STARTED);
        }
    }

    /**
     * Each call cancels the previous pending play, so only the latest file is played. The
     * proximity listener is stored at once, while the file and playback listener are stored only
     * when the delayed run fires.
     */
    public void play(final AudioFile audioFile, final AudioPlaybackServiceListener listener, ProximityListener proximityListener) {

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        this.proximityListener = proximityListener;

        // When the earpiece is the output, playback starts 1000 ms later; on speakers it starts at
        // once.
        int delay = OutputUtils.isOutputEarpiece() ? 1000 : 0;

        // A Handler created with no arguments binds to the calling thread's Looper, so that thread
        // must have one, and playFile runs on it.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playFile(audioFile, listener);
            }
        }, delay);

    }

    private void playFile(AudioFile audioFile, AudioPlaybackServiceListener listener) {
        AppUtils.log(this, "AudioPlaybackService play()");

        // A fresh play starts from zero, so no saved position is restored when it is prepared.
        keepProgress = false;

        try {

            mAudioManager.requestAudioFocus(mAudioFocusListener, audioStreamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);

            mListener = listener;
            mCurrentlyPlaying = audioFile;

            // reset works from any state and returns the player to IDLE, which lets
            // updateAudioOutput set attributes before the data source is set.
            mMediaPlayer.reset();
            updateMediaPlayerState(MediaPlayerState.IDLE);
            updateAudioOutput();

            File file;
            // Every Recording is read from the single cache file "lastRecording"; other files are
            // read from the cache file named by their id.
            if(mCurrentlyPlaying instanceof Recording){
                file = FileUtils.getCacheFile(AudioPlaybackService.this, "lastRecording");
            } else {
                file = FileUtils.getCacheFile(AudioPlaybackService.this, mCurrentlyPlaying.getId());
            }
            mMediaPlayer.setDataSource(new FileInputStream(file).getFD());

            updateMediaPlayerState(MediaPlayerState.INITIALIZED);

            // Returns at once; the prepared listener later moves the state to PREPARED and starts
            // playback.
            mMediaPlayer.prepareAsync();

            updateMediaPlayerState(MediaPlayerState.PREPARING);

        } catch (IOException e) {
            // On failure the state stays at the last value set, for example IDLE when the file
            // cannot be opened, so later guarded calls skip the player.
            Crashlytics.logException(e);
            Toast.makeText(getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
            Toast.makeText(getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            Toast.makeText(getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the player for the file already loaded and keeps its position and paused state; it
     * does nothing if no file has been played.
     */
    public void reinitialize(){

        if(mCurrentlyPlaying == null)
            return;

        try {
            mAudioManager.requestAudioFocus(mAudioFocusListener, audioStreamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);

            AudioFile audioFile = mCurrentlyPlaying;
            keepProgress = true;
            // When paused, mPauseProgress already holds the pause point. Otherwise the position is
            // taken from the clock: started at T0 and rebuilt at T0+8000 gives 8000.
            if(!wasPaused) {
                mPauseProgress = System.currentTimeMillis() - mPlaybackStartTime;
            }

            // stop() throws IllegalStateException from IDLE or INITIALIZED, which the receiver
            // also passes here, e.g. after a failed play; reset() alone serves those.
            if(mMediaPlayerState == MediaPlayerState.PREPARED || mMediaPlayerState == MediaPlayerState.STARTED ||
                    mMediaPlayerState == MediaPlayerState.PAUSED || mMediaPlayerState == MediaPlayerState.STOPPED ||
                    mMediaPlayerState == MediaPlayerState.PLAYBACK_COMPLETED) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            updateMediaPlayerState(MediaPlayerState.IDLE);
            // The route is read again here, so the rebuilt player uses the output that triggered
            // the broadcast.
            updateAudioOutput();

            File file;
            if(audioFile instanceof Recording){
                file = FileUtils.getCacheFile(AudioPlaybackService.this, "lastRecording");
            } else {
                file = FileUtils.getCacheFile(AudioPlaybackService.this, audioFile.getId());
            }
            mMediaPlayer.setDataSource(new FileInputStream(file).getFD());

            updateMediaPlayerState(MediaPlayerState.INITIALIZED);

            // keepProgress is true here, so the prepared handler seeks back to mPauseProgress
            // instead of starting at zero.
            mMediaPlayer.prepareAsync();

            updateMediaPlayerState(MediaPlayerState.PREPARING);

        } catch (IOException e) {
            Crashlytics.logException(e);
            Toast.makeText(getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The route is read from OutputUtils on every call rather than cached, so each play and
     * rebuild uses the current setting.
     */
    private void updateAudioOutput() {
        if (OutputUtils.isOutputEarpiece()) {
            setAudioOutputType(AUDIO_OUTPUT_EARPIECE);
        } else {
            setAudioOutputType(AUDIO_OUTPUT_SPEAKERS);
        }
    }

    public AudioFile getCurrentlyPlaying(){
        return mCurrentlyPlaying;
    }

    public int getDuration(){
        // The duration is only available once the player is prepared; before that, and in ERROR or
        // END, this returns 0.
        if(mMediaPlayerState == MediaPlayerState.PREPARED || mMediaPlayerState == MediaPlayerState.STARTED ||
                mMediaPlayerState == MediaPlayerState.PAUSED || mMediaPlayerState == MediaPlayerState.STOPPED ||
                mMediaPlayerState == MediaPlayerState.PLAYBACK_COMPLETED) {
            return mMediaPlayer.getDuration();
        }

        return 0;
    }

    public boolean isPlaying() {

        // Every state except PREPARING, ERROR and END allows the isPlaying query on the player.
        if(mMediaPlayerState == MediaPlayerState.IDLE || mMediaPlayerState == MediaPlayerState.INITIALIZED ||
                mMediaPlayerState == MediaPlayerState.PREPARED || mMediaPlayerState == MediaPlayerState.STARTED ||
                mMediaPlayerState == MediaPlayerState.PAUSED || mMediaPlayerState == MediaPlayerState.STOPPED ||
                mMediaPlayerState == MediaPlayerState.PLAYBACK_COMPLETED) {
            return mMediaPlayer.isPlaying();
        }

        return false;
    }

    /**
     * Stops playback and cancels any pending delayed start. It also reports completion to the
     * listener even if nothing was playing, stops proximity, and clears the listener so that no
     * later callback reaches it.
     */
    public void stop(){
        AppUtils.log(this, "AudioPlaybackService stop()");

        keepProgress = false;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }



        mAudioManager.abandonAudioFocus(mAudioFocusListener);

        mPlaybackStartTime = 0;
        wasPaused = false;

        // STOPPED is included, so a second stop is passed to the player and leaves the state at
        // STOPPED.
        if(mMediaPlayerState == MediaPlayerState.PREPARED || mMediaPlayerState == MediaPlayerState.STARTED ||
                mMediaPlayerState == MediaPlayerState.PAUSED || mMediaPlayerState == MediaPlayerState.STOPPED ||
                mMediaPlayerState == MediaPlayerState.PLAYBACK_COMPLETED) {
            mMediaPlayer.stop();
            updateMediaPlayerState(MediaPlayerState.STOPPED);
        }

        if(mListener != null)
            mListener.onPlaybackComplete(getCurrentlyPlaying());

        if(proximityListener != null) {
            proximityListener.stopProximity();
        }

        // Once the listener is cleared, a later onCompletion for this file notifies nobody.
        unregisterListener();
    }

    public void pause(){
        AppUtils.log(this, "AudioPlaybackService pause()");

        // The position is saved even when the player is not in a pausable state, so a later resume
        // or rebuild uses it.
        mPauseProgress = System.currentTimeMillis() - mPlaybackStartTime;
        wasPaused = true;

        mAudioManager.abandonAudioFocus(mAudioFocusListener);

        // Pausing from PAUSED or PLAYBACK_COMPLETED is allowed and leaves the state at PAUSED.
        if(mMediaPlayerState == MediaPlayerState.STARTED || mMediaPlayerState == MediaPlayerState.PAUSED ||
                mMediaPlayerState == MediaPlayerState.PLAYBACK_COMPLETED) {
            mMediaPlayer.pause();
            updateMediaPlayerState(MediaPlayerState.PAUSED);
        }

    }

    public boolean isPaused(){
        return mMediaPlayerState == MediaPlayerState.PAUSED;
    }

    /**
     * Keeps the wall clock in step with the new position. While playing, seeking to 5000 at time T
     * sets the start to T−5000; while paused, 5000 is stored so that resume continues from there.
     */
    public void seekTo(int newTime){
        if(!isPaused()) {
            mPlaybackStartTime = System.currentTimeMillis() - newTime;
        } else {
            mPauseProgress = newTime;
        }
        // The player is only sought in states that allow it; otherwise only the clock changes.
        if(mMediaPlayerState == MediaPlayerState.PREPARED || mMediaPlayerState == MediaPlayerState.STARTED ||
                mMediaPlayerState == MediaPlayerState.PAUSED || mMediaPlayerState == MediaPlayerState.PLAYBACK_COMPLETED) {
            mMediaPlayer.seekTo(newTime);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppUtils.log(this, "AudioPlaybackService onBind()");
        return mAudioBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppUtils.log(this, "AudioPlaybackService onUnbind()");
        // Unbinding stops playback and notifies the listener; returning false means onRebind will
        // not be called.
        stop();
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        AppUtils.log(this, "AudioPlaybackService onCompletion()");

        updateMediaPlayerState(MediaPlayerState.PLAYBACK_COMPLETED);

        // Completion releases focus and zeroes the clock, so getPlaybackTime reports 0 afterwards.
        mAudioManager.abandonAudioFocus(mAudioFocusListener);

        mPlaybackStartTime = 0;
        wasPaused = false;

        if(mListener != null)
            mListener.onPlaybackComplete(getCurrentlyPlaying());

        if(proximityListener != null) {
            proximityListener.stopProximity();
        }

        unregisterListener();
    }

    private void onMediaPlayerPrepared(MediaPlayer mediaPlayer) {
        AppUtils.log(this, "AudioPlaybackService onPrepared()");

        // PREPARED must be set first so that start and the guard in seekTo accept the player.
        updateMediaPlayerState(MediaPlayerState.PREPARED);

        if(keepProgress) {
            // A paused position is restored by marking the state PAUSED without starting, so
            // seekTo sees isPaused and seeks the player. When playing, start sets the start time
            // to now and seekTo then backdates it: a saved 8000 gives a start of now−8000.
            if (wasPaused) {
                updateMediaPlayerState(MediaPlayerState.PAUSED);
            } else {
                start(mediaPlayer);
            }
            seekTo((int) mPauseProgress);
            keepProgress = false;
        } else {
            start(mediaPlayer);
        }
    }

    /**
     * The listener and proximity are notified on every start, including the restart after a
     * rebuild.
     */
    private void start(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        mPlaybackStartTime = System.currentTimeMillis();
        wasPaused = false;
        updateMediaPlayerState(MediaPlayerState.STARTED);

        if (mListener != null)
            mListener.onPlaybackStarted(getCurrentlyPlaying());

        if (proximityListener != null) {
            proximityListener.startProximity();
        }
    }

    /**
     * Earpiece selects communication mode and the voice call stream; speakers select normal mode
     * and the music stream. Both tag the content as speech. In PREPARING, ERROR or END nothing
     * changes, including audioStreamType.
     */
    private void setAudioOutputType(int type) throws RuntimeException {

        if (type != AUDIO_OUTPUT_EARPIECE && type != AUDIO_OUTPUT_SPEAKERS) {
            throw new RuntimeException("type must be either AUDIO_OUTPUT_EARPIECE or AUDIO_OUTPUT_SPEAKERS!");
        }

        try{
            if((mMediaPlayerState == MediaPlayerState.IDLE || mMediaPlayerState == MediaPlayerState.INITIALIZED ||
                    mMediaPlayerState == MediaPlayerState.STOPPED || mMediaPlayerState == MediaPlayerState.PREPARED ||
                    mMediaPlayerState == MediaPlayerState.STARTED || mMediaPlayerState == MediaPlayerState.PAUSED ||
                    mMediaPlayerState == MediaPlayerState.PLAYBACK_COMPLETED) ) {

                int usage;
                if (type != AUDIO_OUTPUT_EARPIECE) {
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    audioStreamType = AudioManager.STREAM_MUSIC;
                    usage = AudioAttributes.USAGE_MEDIA;
                } else {
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioStreamType = AudioManager.STREAM_VOICE_CALL;
                    usage = AudioAttributes.USAGE_VOICE_COMMUNICATION;
                }

                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(usage).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();

                mMediaPlayer.setAudioAttributes(audioAttributes);

            } else {
                return;
            }

        } catch(IllegalStateException e){
            return;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false makes MediaPlayer call the completion listener next, so onCompletion
        // runs, replaces ERROR with PLAYBACK_COMPLETED and notifies the client.
        updateMediaPlayerState(MediaPlayerState.ERROR);
        AppUtils.log(this, "ERROR: WHAT: "+what+". EXTRA: "+extra);
        return false;
    }

    /**
     * In-process clients cast the IBinder they receive from bindService to this class to reach the
     * service directly.
     */
    public class AudioPlaybackBinder extends Binder {
        public AudioPlaybackService getService() {
            return AudioPlaybackService.this;
        }
    }

    /**
     * Reports 0 when the clock is zeroed (never started, stopped or completed), the saved point
     * while paused, and otherwise the time elapsed since the backdated start, not the player's own
     * position.
     */
    public int getPlaybackTime(){
        int progress = 0;
        if(mPlaybackStartTime != 0){
            progress = wasPaused ? (int) mPauseProgress : (int) (System.currentTimeMillis() - mPlaybackStartTime);
        }
        return progress;
    }

    private void unregisterListener(){
        mListener = null;
    }

    /**
     * All state changes pass through here so that each transition is logged.
     */
    private void updateMediaPlayerState(MediaPlayerState mediaPlayerState){
        AppUtils.log(this, "Update media player state: "+mediaPlayerState.name());
        mMediaPlayerState = mediaPlayerState;
    }

    /**
     * The names follow MediaPlayer's documented states; only calls in this class move between
     * them.
     */
    private enum MediaPlayerState {
        IDLE, END, ERROR,
        PREPARING, INITIALIZED,
        PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED
    }
}
