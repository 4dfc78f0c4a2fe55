/*
 * Shows the current key menu speak recording and lets the user record a new one or play back the
 * current one. Playback always reads a cache file. onResume prepares a fresh MediaPlayer on that
 * file and, when the key menu has a speak id, starts a download. The download's result arrives as
 * a local messageReady or messageDownloadFailed broadcast. mCurrentState links the play button,
 * status texts and player: a tap stops playback when playing, plays when ready and retries after a
 * failure. onPause stops playback, releases the player and unregisters the receiver, so every
 * resume begins with a new player.
 */
package com.calranor.callerhandling.activites.key_menu.speak;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.calranor.callerhandling.activites.call_greeting.PlaybackInterface;
import com.calranor.callerhandling.interfaces.DownloadSpeakCallback;
import com.calranor.callerhandling.utils.DownloadCurrentSpeak;
import com.calranor.callerhandling.utils.KeyMenuUtils;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.greeting.RecordVoiceMessageActivity;

import java.io.File;
import java.io.FileInputStream;

public class SpeakActivity extends BaseActivity
        implements DownloadSpeakCallback, PlaybackInterface {

    /**
     * While the state is STATE_DOWNLOADING, the play area's click handler matches no branch, so
     * taps do nothing until another state is set.
     */
    private static final int STATE_DOWNLOADING = 0;
    private static final int STATE_DOWNLOAD_FAILED = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_PLAYING = 3;

    private MediaPlayer mMediaPlayer;
    /**
     * The cache file named key_menu_speak. The download task is given the same name, and
     * downloadSpeak reads it again to check for a cached copy.
     */
    private File mTempFile;
    private AudioManager mAudioManager;

    private String speakId;

    @BindView(R.id.recordRel)
    RelativeLayout recordRel;
    @BindView(R.id.playRel)
    RelativeLayout playRel;
    @BindView(R.id.currentSpeakTitle)
    TextView currentSpeakTitle;
    @BindView(R.id.playText)
    TextView mPlayTitle;
    @BindView(R.id.progressBarLoading)
    ProgressBar progressBarLoading;
    @BindView(R.id.progressBarPlaying)
    ProgressBar progressBarPlaying;
    @BindView(R.id.playGreetingIcon)
    ImageView mPlayGreetingIcon;
    @BindView(R.id.playGreetingComment)
    TextView mPlayComment;
    private int mCurrentState = STATE_DOWNLOADING;
    private ObjectAnimator progressBarAnimation;
    private ObjectAnimator preLoadingAnim;

    /**
     * Focus changes are ignored. The single listener object is passed to both the request and the
     * abandon calls so they pair up.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    @Override
    protected void onCreate(Bundle outState) {
        super.onCreate(outState);

        ButterKnife.bind(this);

        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mTempFile = FileUtils.getCacheFile(this, "key_menu_speak");
        addListeners();

        // Loops 0 to 360 over one second until onDestroy cancels it.
        preLoadingAnim = ObjectAnimator.ofInt(progressBarLoading, "progress", 0, 360);
        preLoadingAnim.setDuration(1000);
        preLoadingAnim.setRepeatCount(ValueAnimator.INFINITE);
        preLoadingAnim.start();
        KeyMenuUtils.setChangeSpeak(false,this);
    }

    @Override
    protected void onDestroy() {
        if (preLoadingAnim != null) {
            preLoadingAnim.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // One receiver is registered for both actions. In onPause, a single unregisterReceiver
        // call removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("messageReady"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("messageDownloadFailed"));

        // A new player is created on each resume because onPause released the old one. If the
        // cache file opens and prepares, the state becomes ready; any exception, such as a missing
        // file, leaves it downloading.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(new FileInputStream(mTempFile).getFD());
            mMediaPlayer.prepare();
            mCurrentState = STATE_READY;
        } catch (Exception e) {
            mCurrentState = STATE_DOWNLOADING;
        }

        // With an empty speak id there is nothing to play, so the title and play area are hidden
        // and no download starts.
        if (KeyMenuUtils.getKeyMenu(this) != null) {
            speakId = KeyMenuUtils.getSpeakId(this);
            if (TextUtils.isEmpty(speakId)) {
                currentSpeakTitle.setVisibility(View.GONE);
                playRel.setVisibility(View.GONE);
            } else {
                currentSpeakTitle.setVisibility(View.VISIBLE);
                playRel.setVisibility(View.VISIBLE);
                downloadSpeak();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping first clears the keep-screen-on flag, the progress bar and audio focus before
        // the player is released.
        if (mCurrentState == STATE_PLAYING) {
            stopPlayback();
        }

        mAudioManager.abandonAudioFocus(mAudioFocusListener);

        // The player is released and nulled. Even on IllegalStateException it is dropped, so
        // onDownloadSpeakComplete skips it until the next resume creates a new one.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            mMediaPlayer = null;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    private void addListeners() {
        recordRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpeakActivity.this, RecordVoiceMessageActivity.class);
                intent.putExtra("type", RecordVoiceMessageActivity.TYPE_SPEAK);
                startActivity(intent);
            }
        });

        playRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During a download none of these branches match, so the tap is ignored.
                if (mCurrentState == STATE_PLAYING) {
                    stopPlayback();
                } else if (mCurrentState == STATE_READY) {
                    startPlayback();
                } else if (mCurrentState == STATE_DOWNLOAD_FAILED) {
                    downloadSpeak();
                }
            }
        });
    }

    private void downloadSpeak() {
        // Downloads only when a connection is available. Otherwise a non-empty cached file is
        // offered for playback, and with no file the failed state lets a tap try again.
        if (NetworkUtils.getConnectionState(this, true) == NetworkUtils.CONNECTION_STATE_OK) {
            greetingMessageDownloading();
            // SERIAL_EXECUTOR runs tasks one after another, so a retry waits behind any download
            // still running.
            new DownloadCurrentSpeak(this, "key_menu_speak", speakId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else if (FileUtils.getCacheFile(this, "key_menu_speak").length() != 0) {
            greetingMessageReady();
        } else {
            greetingMessageNotReady();
        }
    }

    @Override
    public void stopMediaPlayback() {
        stopPlayback();
    }

    @Override
    public void startMediaPlayback() {
        startPlayback();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.speak_activity;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // filterEquals compares action, data, type, class and categories. Only a plain intent
            // with this action matches, as the ones built here are.
            if (intent.filterEquals(new Intent("messageReady"))) {
                greetingMessageReady();
            } else if (intent.filterEquals(new Intent("messageDownloadFailed"))) {
                // After a failed download an earlier copy in the cache file is still playable.
                // Only an empty file leads to the retry state and the error toast.
                if (mTempFile.length() != 0) {
                    greetingMessageReady();
                } else {
                    greetingMessageNotReady();
                    Toast.makeText(SpeakActivity.this, getString(R.string.download_key_msg_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onDownloadSpeakComplete() {
        // When a download completes, current playback stops; otherwise the new file starts
        // playing. Nothing happens if onPause has already released the player.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                stopPlayback();
            } else {
                startPlayback();
            }
        }
    }

    private void startPlayback() {
        AppUtils.log(this, "startPlayback()");
        mCurrentState = STATE_PLAYING;
        mPlayGreetingIcon.setImageResource(R.drawable.ic_vector_stop);
        mPlayTitle.setText(R.string.stop);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Transient focus that lets other audio duck. It is abandoned again in stopPlayback and
        // onPause.
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        try {
            // The player is reset and the cache file reopened on every play, so a newly downloaded
            // file replaces whatever onResume had prepared.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(new FileInputStream(mTempFile).getFD());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // When the clip ends naturally, stopPlayback restores the play icon and releases focus
            // and the screen-on flag.
            mMediaPlayer.setOnCompletionListener(mediaPlayer -> stopPlayback());

            // Start Progressbar
            progressBarAnimation = ObjectAnimator.ofInt(progressBarPlaying, "progress", 0, 360);
            // The bar runs from 0 to 360 over the clip's length in milliseconds. For example, a
            // 9000 ms clip advances 40 units each second.
            progressBarAnimation.setDuration(mMediaPlayer.getDuration());
            progressBarAnimation.start();

        } catch (Exception e) {
            Crashlytics.logException(e);
            Toast.makeText(this, R.string.error_something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    private void greetingMessageDownloading() {
        // The loading bar replaces the icon while downloading, and the ready and failed states
        // swap them back.
        progressBarLoading.setVisibility(View.VISIBLE);
        mPlayGreetingIcon.setVisibility(View.INVISIBLE);

        mPlayTitle.setText(getString(R.string.i_key_menu_pending_header));
        mPlayComment.setText(getString(R.string.i_key_menu_pending_comment));
        mCurrentState = STATE_DOWNLOADING;
    }

    private void greetingMessageNotReady() {
        // Download failed
        progressBarLoading.setVisibility(View.GONE);
        mPlayGreetingIcon.setImageResource(R.drawable.ic_download_file);
        mPlayGreetingIcon.setVisibility(View.VISIBLE);

        mPlayTitle.setText(getString(R.string.i_key_menu_download_header));
        mPlayComment.setText(getString(R.string.i_key_menu_download_comment));
        mCurrentState = STATE_DOWNLOAD_FAILED;
    }

    private void greetingMessageReady() {
        // Download complete
        progressBarLoading.setVisibility(View.GONE);
        mPlayGreetingIcon.setImageResource(R.drawable.ic_vector_play);
        mPlayGreetingIcon.setVisibility(View.VISIBLE);

        mPlayTitle.setText(getString(R.string.i_key_menu_play_header));
        mPlayComment.setText(getString(R.string.i_key_menu_play_comment));
        mCurrentState = STATE_READY;
    }

    private void stopPlayback() {
        AppUtils.log(this, "stopPlayback()");
        // The state returns to ready, so the next tap goes through startPlayback, which resets and
        // re-prepares the player.
        mCurrentState = STATE_READY;
        mPlayGreetingIcon.setImageResource(R.drawable.ic_vector_play);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPlayTitle.setText(R.string.play_speak);
        mAudioManager.abandonAudioFocus(mAudioFocusListener);

        // The animation exists only after a playback has started. Progress is set back to 0 so the
        // bar does not stay partly filled.
        if (progressBarAnimation != null) {
            progressBarAnimation.cancel();
            progressBarPlaying.setProgress(0);

        }
        // If the player is null or cannot be stopped in its current state, the exception is only
        // logged.
        try {
            mMediaPlayer.stop();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
