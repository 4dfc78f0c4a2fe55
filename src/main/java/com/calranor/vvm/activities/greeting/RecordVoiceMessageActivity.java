/*
 * Records a voice message with the microphone, lets the user play it back, and hands the file to
 * an upload service whose result comes back as a local broadcast. A three-value state (before,
 * during and after recording) drives both what a record tap does in handleRecordClick and how the
 * screen looks in updateUIState. Each state change is followed by updateUIState, mostly through
 * setState. Recording starts 150 ms after the tap through a posted runnable. A self-reposting
 * timer then updates the clock and stops the take at 120 seconds by clicking the record button.
 * The MediaPlayer is created in onResume and released in onPause, so playback only works between
 * those two calls.
 */
package com.calranor.vvm.activities.greeting;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.calranor.callerhandling.utils.KeyMenuUtils;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.ExtAudioRecorder;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.dashboard.utils.SnackbarUtils;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.PermissionManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.services.UploadGreetingIntentService;
import com.calranor.vvm.utils.AnimationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class RecordVoiceMessageActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * These values arrive as the "type" intent extra. They pick the toolbar title and the dialog
     * texts, and are passed on to the upload service as "extraType".
     */
    public static final int TYPE_CALL_GREETING = 0;
    public static final int TYPE_VOICEMAIL_GREETING = 1;
    public static final int TYPE_SPEAK = 2;
    public static final int TYPE_CLOSED_SPEAK = 3;

    /**
     * Screen states; setState rejects any other value with a RuntimeException.
     */
    private static final int STATE_PRE_RECORDING = -1;
    private static final int STATE_RECORDING = 0;
    private static final int STATE_POST_RECORDING = 1;

    /**
     * Changed by setState and, when preparing the player fails, set directly; both updateUIState
     * and handleRecordClick switch on it.
     */
    private int mCurrentState = STATE_PRE_RECORDING;
    /**
     * Carries the recording timer and the automatic stop click; onDestroy clears everything posted
     * to it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Blinking animation of the timer text in the post-recording state; it is cancelled and the
     * alpha restored when another state is rendered.
     */
    private ObjectAnimator mTextAnimation;
    private AudioManager mAudioManager;
    private ExtAudioRecorder mAudioRecorder;
    private long mTimeInMillis;
    /**
     * Uptime at the start of a take. It is set when the record tap is handled and set again once
     * the recorder really starts, so the 500 ms grace period and the displayed clock both count
     * from the later value once recording runs.
     */
    private long mStartTime;
    /**
     * Whole recorded seconds, set by updateTime on every timer tick; its listener enforces the
     * two-minute limit.
     */
    private ObservableInteger mRecordedSeconds;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private MediaPlayer mMediaPlayer;
    /**
     * File being recorded and played back. It is null until the first take starts, which tells
     * onResume whether there is anything to prepare.
     */
    private File mOutputFile;
    private RoundedDialog dialog;
    /**
     * Kept so the rationale snackbar can be dismissed when recording starts or the permission is
     * asked for again.
     */
    private Snackbar mRationaleSnackbar;
    /**
     * The first fills the save progress bar during an upload, the second fills the play progress
     * bar over the clip's length.
     */
    private ObjectAnimator progressBarUploadAnimation, progressBarPlayingAnimation;
    private int mType;
    /**
     * Title and message of the save confirmation dialog, filled by setupText for the types it
     * knows; they stay empty otherwise.
     */
    private String uploadNewMessage = "", replaceMessage = "";

    /**
     * Set when the screen is being closed on purpose, so onPause only stops the recorder instead
     * of moving to the post-recording state.
     */
    private boolean mLeaving = false;
    /**
     * True from the record tap until the take is stopped; onPause uses it to know that a recorder
     * may be running or about to start.
     */
    private boolean mRecording;

    @BindView(R.id.toolbar_title) TextView mToolbarTitle;
    @BindView(R.id.record_greeting_text) TextView mGreetingText;
    @BindView(R.id.fab_record) ImageView mFabRecord;
    @BindView(R.id.fab_play) ImageView mFabPlay;
    @BindView(R.id.fab_save) ImageView mFabSave;
    @BindView(R.id.reveal_view) View mRevealView;
    @BindView(R.id.progressBarSave) ProgressBar mProgressBarSave;
    @BindView(R.id.progressBarPlay) ProgressBar mProgressBarPlay;
    @BindView(R.id.homeAsUpIcon) ImageView mHomeAsUpIcon;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.record_label) TextView mRecordLabel;
    @BindView(R.id.play_label) TextView mPlayLabel;
    @BindView(R.id.save_label) TextView mSaveLabel;

    /**
     * Handles the eight upload result actions registered in onCreate. Any playback is stopped
     * first. Each success action resets the screen and closes it, but leaves the state alone when
     * a new take is running. Each failure action re-enables saving and shows the no-connection
     * bar, keeping the recording so the user can try again.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) stopPlayback();
                switch (intent.getAction()) {
                    case "greetingMessageUploaded":
                        hideUploadAnimation();
                        // A take started after the save tap keeps its recording state; otherwise
                        // the screen goes back to pre-recording before it closes.
                        if (mCurrentState != STATE_RECORDING) {
                            setState(STATE_PRE_RECORDING);
                        }
                        goBack();
                        break;
                    case "greetingMessageUploadFailed":
                        hideUploadAnimation();
                        NoConnectionBarHelper.showNoConnectionBar(RecordVoiceMessageActivity.this);
                        break;
                    case "callGreetingMessageUploaded":
                        hideUploadAnimation();
                        if (mCurrentState != STATE_RECORDING) {
                            setState(STATE_PRE_RECORDING);
                        }
                        goBack();
                        break;
                    case "callGreetingMessageUploadFailed":
                        hideUploadAnimation();
                        NoConnectionBarHelper.showNoConnectionBar(RecordVoiceMessageActivity.this);
                        break;
                    case "speakUploaded":
                        hideUploadAnimation();
                        if (mCurrentState != STATE_RECORDING) {
                            setState(STATE_PRE_RECORDING);
                        }
                        // For a speak upload, the id sent back by the service is stored through
                        // KeyMenuUtils before the screen closes.
                        String mSpeakId = intent.getStringExtra("speakId");
                        KeyMenuUtils.changeSpeakId(RecordVoiceMessageActivity.this, mSpeakId);
                        goBack();
                        break;
                    case "speakUploadedFailed":
                        hideUploadAnimation();
                        NoConnectionBarHelper.showNoConnectionBar(RecordVoiceMessageActivity.this);
                        break;
                    case "closedSpeakUploaded":
                        hideUploadAnimation();
                        if (mCurrentState != STATE_RECORDING) {
                            setState(STATE_PRE_RECORDING);
                        }
                        goBack();
                        break;
                    case "closedSpeakUploadedFailed":
                        hideUploadAnimation();
                        NoConnectionBarHelper.showNoConnectionBar(RecordVoiceMessageActivity.this);
                        break;
                    default:
                        break;
                }
            } catch (NullPointerException e) { AppUtils.log(this, "number: " + PhoneNumberManager.getInstance(context).getCurrentNumber().getNumberWithCountryCode()); }
        }
    };

    /**
     * Callback for ObservableInteger. It fires on every set, not only when the value changes.
     */
    public interface OnIntegerChangeListener {
        void onIntegerChanged(int newValue);
    }

    /**
     * Int holder that notifies one listener on every set, including a set to the same value. In
     * this activity only mRecordedSeconds uses it, so its listener runs on each timer tick.
     */
    public class ObservableInteger {

        private OnIntegerChangeListener listener;

        private int value;

        /**
         * Replaces any earlier listener; passing null turns notifications off.
         */
        public void setOnIntegerChangeListener(OnIntegerChangeListener listener) {
            this.listener = listener;
        }

        public int get() {
            return value;
        }

        /**
         * The value is stored before the listener runs, so a listener that calls get sees the new
         * value.
         */
        public void set(int value) {
            this.value = value;
            if (listener != null) listener.onIntegerChanged(value);
        }
    }

    /**
     * ButterKnife.bind must run before setupText and before any view access, because the bound
     * fields are null until then. The receiver is registered once per action string. All eight
     * registrations share one receiver, which onDestroy removes with a single unregister call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to the call greeting type.
        mType = getIntent().getIntExtra("type", TYPE_CALL_GREETING);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mRecordedSeconds = new ObservableInteger();
        mRecordedSeconds.setOnIntegerChangeListener(value -> {
            // stop recording automatically after two minutes
            if (value >= 120) {
                // Posted rather than clicked directly, so the stop runs after the current timer
                // tick returns. The tick reposts itself after this post, so the click runs first
                // and stopRecording still finds the timer and removes it.
                mHandler.post(() -> mFabRecord.performClick());
            }
        });

        ButterKnife.bind(this);
        setupText();

        // Outside the full-rate brand, the play and save buttons get circular outlines whose
        // diameter is the view's width, so their shadows follow a circle; the height is taken to
        // equal the width.
        if(!ModuleManager.getInstance(this).isBrandFullrate()){
            mFabSave.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(21)
                @Override
                public void getOutline(View view, Outline outline) {
                    int size = view.getWidth();
                    outline.setOval(0, 0, size, size);
                }
            });

            mFabPlay.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(21)
                @Override
                public void getOutline(View view, Outline outline) {
                    int size = view.getWidth();
                    outline.setOval(0, 0, size, size);
                }
            });
        }
        mGreetingText.setTypeface(TypefaceUtils.getTimerFont(this));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(view -> goBack());
        // TYPE_VOICEMAIL_GREETING shares the call greeting title, and TYPE_CLOSED_SPEAK or any
        // unknown type falls through to the speak title.
        if (mType == TYPE_CALL_GREETING) {
            mToolbarTitle.setText(getString(R.string.record_new_message));
        } else if (mType == TYPE_SPEAK) {
            mToolbarTitle.setText(getString(R.string.record_speak));
        } else if (mType == TYPE_VOICEMAIL_GREETING) {
            mToolbarTitle.setText(getString(R.string.record_new_message));
        } else {
            mToolbarTitle.setText(getString(R.string.record_speak));
        }
        setupListeners();

        // Applies the initial pre-recording layout, which hides play and save off to the sides.
        updateUIState();
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("greetingMessageUploaded"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("greetingMessageUploadFailed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("callGreetingMessageUploaded"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("callGreetingMessageUploadFailed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("speakUploaded"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("speakUploadedFailed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("closedSpeakUploaded"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("closedSpeakUploadedFailed"));
    }

    /**
     * Marks the screen as leaving before finish, so the onPause that follows does not switch to
     * the post-recording state. It also stops the playback progress animation at once.
     */
    private void goBack() {
        mLeaving = true;
        if (progressBarPlayingAnimation != null) {
            progressBarPlayingAnimation.cancel();
            progressBarPlayingAnimation.setDuration(0);
        }
        finish();
    }

    /**
     * No recording state is saved, so a recreated screen starts again in the pre-recording state
     * with no file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Back also counts as leaving, for the same onPause check that goBack relies on.
     */
    @Override
    public void onBackPressed() {
        mLeaving = true;
        super.onBackPressed();
    }

    /**
     * Drops every timer tick and automatic stop click still queued on mHandler, then unregisters
     * the upload receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * A new MediaPlayer is made on every resume because onPause releases the old one. When a
     * recording exists it is prepared again so play works at once; if that fails, the screen goes
     * back to pre-recording with a toast.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            Toast.makeText(this, R.string.no_microphone, Toast.LENGTH_SHORT).show();
            finish();
        }
        mMediaPlayer = new MediaPlayer();
        if (mOutputFile != null)
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(new FileInputStream(mOutputFile).getFD());
            mMediaPlayer.prepare();
        } catch (Exception e) {
            mCurrentState = STATE_PRE_RECORDING;
            updateUIState();
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If a take is running and the screen is only paused, not leaving, handleRecordClick moves it
     * to the post-recording state once more than 500 ms have passed; within that grace period the
     * state stays on recording. In every case the pending start is cancelled and the recorder
     * stopped. Then playback stops, audio focus is given up and the player is released, leaving
     * mMediaPlayer null until onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRecording) {
            if (!mLeaving) handleRecordClick();
            mRecording = false;
            // A start still pending must not begin recording after the pause.
            mFabPlay.removeCallbacks(mStartRecordingRunnable);
            stopRecording();
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) stopPlayback();
        try {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            mMediaPlayer = null;
        }
    }

    /**
     * Values other than the three state constants throw; every accepted value is stored and the
     * screen is rendered again.
     */
    private void setState(int state) {
        if (state != STATE_PRE_RECORDING && state != STATE_RECORDING && state != STATE_POST_RECORDING) {
            throw new RuntimeException("´state´ must be either STATE_PRE_RECORDING,STATE_RECORDING or STATE_POST_RECORDING!");
        }

        mCurrentState = state;

        updateUIState();
    }

    /**
     * Renders mCurrentState. Pre-recording puts play, save and their labels 140 dp off to the left
     * and right, transparent and invisible, with no animation. Recording slides the shown controls
     * out in 100 ms and opens the reveal view in a circle. Post-recording slides them back in over
     * 250 ms, makes the timer text blink and closes the reveal.
     */
    private void updateUIState() {
        switch (mCurrentState) {
            case STATE_PRE_RECORDING:
                // These offsets match the slide-out targets used in the recording state, so the
                // later slide-ins always start from the same spot.
                mFabPlay.setTranslationX(-SystemUtils.convertDpsToPixels(this, 140));
                mFabPlay.setAlpha(0f);
                mFabPlay.setVisibility(View.INVISIBLE);

                mPlayLabel.setTranslationX(-SystemUtils.convertDpsToPixels(this, 140));
                mPlayLabel.setAlpha(0f);
                mPlayLabel.setVisibility(View.INVISIBLE);

                mFabSave.setTranslationX(SystemUtils.convertDpsToPixels(this, 140));
                mFabSave.setAlpha(0f);
                mFabSave.setVisibility(View.INVISIBLE);

                mSaveLabel.setTranslationX(SystemUtils.convertDpsToPixels(this, 140));
                mSaveLabel.setAlpha(0f);
                mSaveLabel.setVisibility(View.INVISIBLE);

                mFabRecord.setImageResource(R.drawable.ic_record);

                if (mTextAnimation != null) {
                    mTextAnimation.cancel();
                    mGreetingText.setAlpha(1f);
                }

                mGreetingText.setText("00:00:00");

                mRecordLabel.setTranslationY(SystemUtils.convertDpsToPixels(this, 140));
                mRecordLabel.setAlpha(0f);
                mRecordLabel.setVisibility(View.INVISIBLE);

                break;
            case STATE_RECORDING:
                // Only controls that are shown get animated out. They keep their VISIBLE flag and
                // simply end up transparent and shifted.
                if (mFabPlay.getVisibility() == View.VISIBLE) {
                    mFabPlay.animate()
                            .translationX(-SystemUtils.convertDpsToPixels(this, 140))
                            .alpha(0f)
                            .setDuration(100)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                }
                if (mPlayLabel.getVisibility() == View.VISIBLE) {
                    mPlayLabel.animate()
                            .translationX(-SystemUtils.convertDpsToPixels(this, 140))
                            .alpha(0f)
                            .setDuration(100)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                }
                if (mFabSave.getVisibility() == View.VISIBLE) {
                    mFabSave.animate()
                            .translationX(SystemUtils.convertDpsToPixels(this, 140))
                            .alpha(0f)
                            .setDuration(100)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                }
                if (mSaveLabel.getVisibility() == View.VISIBLE) {
                    mSaveLabel.animate()
                            .translationX(SystemUtils.convertDpsToPixels(this, 140))
                            .alpha(0f)
                            .setDuration(100)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                }
                // The clock is reset here as well because this state can be entered straight from
                // post-recording, where the last take's time is still shown.
                mGreetingText.setText("00:00:00");
                mGreetingText.setTextColor(ContextCompat.getColor(this, R.color.greeting_text_color));
                if (mTextAnimation != null) {
                    mTextAnimation.cancel();
                    mGreetingText.setAlpha(1f);
                }
                if (mRecordLabel.getVisibility() == View.VISIBLE) {
                    mRecordLabel.animate()
                            .translationY(SystemUtils.convertDpsToPixels(this, 140))
                            .alpha(0f)
                            .setDuration(100)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                }
                mFabRecord.setImageResource(R.drawable.ic_stop_white);
                mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.greeting_toolbar_recording));
                mToolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.toolbar_text_recording_color));
                mHomeAsUpIcon.setColorFilter(ContextCompat.getColor(this, R.color.toolbar_text_recording_color), PorterDuff.Mode.SRC_IN);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.greeting_status_bar_color_recording));
                reveal();

                break;
            case STATE_POST_RECORDING:
                // The check passes for VISIBLE and INVISIBLE, so the slide-in runs unless the view
                // is GONE. The visibility is set to VISIBLE right after the slide-in starts, so
                // the animation can be seen.
                if (mFabPlay.getVisibility() == View.VISIBLE || mFabPlay.getVisibility() == View.INVISIBLE) {
                    mFabPlay.animate()
                            .translationX(0)
                            .alpha(1f)
                            .setDuration(250)
                            .setInterpolator(new AccelerateInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    AnimationUtils.animateJump(mFabPlay);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            })
                            .start();
                }
                mFabPlay.setVisibility(View.VISIBLE);

                if (mPlayLabel.getVisibility() == View.VISIBLE || mPlayLabel.getVisibility() == View.INVISIBLE) {
                    mPlayLabel.animate()
                            .translationX(0)
                            .alpha(1f)
                            .setDuration(250)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                }
                mPlayLabel.setVisibility(View.VISIBLE);

                if (mFabSave.getVisibility() == View.VISIBLE || mFabSave.getVisibility() == View.INVISIBLE) {
                    mFabSave.animate()
                            .translationX(0)
                            .alpha(1f)
                            .setDuration(250)
                            .setInterpolator(new AccelerateInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    AnimationUtils.animateJump(mFabSave);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            })
                            .start();
                }
                mFabSave.setVisibility(View.VISIBLE);

                if (mSaveLabel.getVisibility() == View.VISIBLE || mSaveLabel.getVisibility() == View.INVISIBLE) {
                    mSaveLabel.animate()
                            .translationX(0)
                            .alpha(1f)
                            .setDuration(250)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                }
                mSaveLabel.setVisibility(View.VISIBLE);

                mGreetingText.setTextColor(ContextCompat.getColor(this, R.color.greeting_timer_text_color));
                // Alpha goes from 1 to 0 and back to 1 every 1500 ms and restarts without end,
                // until the next rendered state cancels it. This makes the stopped clock blink.
                mTextAnimation = ObjectAnimator.ofFloat(mGreetingText, "alpha", 1f, 0f, 1f);
                mTextAnimation.setDuration(1500);
                mTextAnimation.setRepeatCount(ObjectAnimator.INFINITE);
                mTextAnimation.setRepeatMode(ObjectAnimator.RESTART);
                mTextAnimation.start();

                if (mRecordLabel.getVisibility() == View.VISIBLE || mRecordLabel.getVisibility() == View.INVISIBLE) {
                    mRecordLabel.animate()
                            .translationY(0)
                            .alpha(1f)
                            .setDuration(250)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                }
                mRecordLabel.setVisibility(View.VISIBLE);

                // The record label now offers another take, since tapping record in this state
                // starts a new recording.
                mRecordLabel.setText(R.string.record_again);
                mRecordLabel.setTextColor(ContextCompat.getColor(this, R.color.greeting_record_label_text_color));

                mToolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.toolbar_title_text_color));
                mHomeAsUpIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_icon_color), PorterDuff.Mode.SRC_IN);
                mFabRecord.setImageResource(R.drawable.ic_record);
                hideReveal();
                mToolbar.setBackgroundResource(R.drawable.toolbar_gradient);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.greeting_status_bar_color_not_recording));
                break;
            default:
                break;
        }
    }

    private void setupListeners() {
        mFabRecord.setOnClickListener(mFabRecordClickListener);
        mFabPlay.setOnClickListener(mPlayButtonListener);
        mFabSave.setOnClickListener(mOnSaveClickListener);
    }

    private View.OnClickListener mFabRecordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleRecordClick();
        }
    };

    /**
     * Single entry point for record taps, the onPause stop and the two-minute stop. Before
     * recording, it first asks for the microphone permission if needed. During recording, it
     * stops, switches to post-recording and loads the file into the player. After recording, it
     * starts a new take.
     */
    private void handleRecordClick() {
        switch (mCurrentState) {
            case STATE_PRE_RECORDING:
                // android requires us to ask the user for permission to use the microphone if they hadn't already
                if (!PermissionManager.getInstance(this).hasPermission(PermissionManager.PermissionEnum.RECORD_AUDIO)) {
                    if (mRationaleSnackbar != null && mRationaleSnackbar.isShown()) {
                        mRationaleSnackbar.dismiss();
                    }
                    requestMicPermission();
                } else {
                    setRecordingStateAndPostRunnable();
                }
                break;
            case STATE_RECORDING:
                // grace period for first 500ms
                if (SystemClock.uptimeMillis() - mStartTime > 500) {
                    mFabPlay.removeCallbacks(mStartRecordingRunnable);
                    stopRecording();
                    mRecording = false;
                    setState(STATE_POST_RECORDING);
                    // The new file is loaded into the player right away, so a later play tap has a
                    // prepared source; a failure drops back to pre-recording with a toast.
                    try {
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(new FileInputStream(mOutputFile).getFD());
                        mMediaPlayer.prepare();
                    } catch (Exception e) {
                        mCurrentState = STATE_PRE_RECORDING;
                        updateUIState();
                        Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A tap within the grace period is ignored and the take keeps running.
                    mRecording = true;
                }
                break;
            case STATE_POST_RECORDING:
                // Resets the save button, in case an earlier upload left it disabled.
                hideUploadAnimation();
                setRecordingStateAndPostRunnable();
                break;
            default:
                break;
        }
    }

    /**
     * Shared start path for a tap, a granted permission and pre-Marshmallow devices. The state
     * changes at once, but the recorder starts 150 ms later through mStartRecordingRunnable,
     * posted on the play button's queue. mStartTime is set here so the 500 ms grace period runs
     * even before the recorder starts.
     */
    private void setRecordingStateAndPostRunnable() {
        setState(STATE_RECORDING);
        mRecording = true;
        mStartTime = SystemClock.uptimeMillis();
        if (mRationaleSnackbar != null && mRationaleSnackbar.isShown()) {
            mRationaleSnackbar.dismiss();
        }
        mFabPlay.postDelayed(mStartRecordingRunnable, 150);
    }

    /**
     * Posted with a delay, so it can be cancelled with removeCallbacks on mFabPlay, as
     * handleRecordClick and onPause do.
     */
    private Runnable mStartRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            startRecording();
        }
    };

    /**
     * Reposts itself with no delay, so it runs on every pass of the main looper while recording,
     * until stopRecording removes it. Elapsed time is taken from uptime, which does not count deep
     * sleep.
     */
    private final Runnable mUpdateTimer = new Runnable() {
        @Override
        public void run() {
            mTimeInMillis = SystemClock.uptimeMillis() - mStartTime;
            updateTime(mTimeInMillis);
            mHandler.post(this);
        }
    };

    /**
     * Stops any playback, creates the output file, keeps the screen on and starts the recorder. It
     * then resets mStartTime, so the clock counts from the real recorder start rather than from
     * the tap. If the file cannot be created, the error is only logged and recording still goes
     * ahead with that path.
     */
    private void startRecording() {
        AppUtils.log(this, "startRecording()");
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) stopPlayback();

        mTimeInMillis = 0;

        mOutputFile = FileUtils.getGreetingFile(this);
        try {
            mOutputFile.createNewFile();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The recorder is set up in the order output file, prepare, start; the instance is kept so
        // stopRecording can stop and release it.
        mAudioRecorder = ExtAudioRecorder.getInstance();
        mAudioRecorder.setOutputFile(mOutputFile.getAbsolutePath());
        mAudioRecorder.prepare();
        mAudioRecorder.start();

        mStartTime = SystemClock.uptimeMillis();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        mHandler.post(mUpdateTimer);
    }

    /**
     * mAudioRecorder is still null when stopped before the first delayed start ran. The timer is
     * removed last, which freezes the displayed time at the final value.
     */
    private void stopRecording() {
        // The keep-screen-on flag is cleared even when no recorder was created.
        AppUtils.log(this, "stopRecording()");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
            mAudioRecorder.release();
        }
        mHandler.removeCallbacks(mUpdateTimer);
    }

    /**
     * Splits elapsed milliseconds into minutes, seconds and hundredths for the time_format string.
     * For example, 75,430 ms gives 75 whole seconds, which is 1 minute and 15 seconds, plus
     * (75,430 - 75,000) / 10 = 43 hundredths. Once the minute reaches 2, seconds and hundredths
     * are shown as zero, so the clock holds at two minutes until the automatic stop runs.
     */
    private void updateTime(long timeInMillis) {
        int nextTotalSeconds = (int) (timeInMillis / 1000);
        // The % 3600 keeps minutes within one hour; takes end at 120 s, far below that.
        int nextMin = nextTotalSeconds % 3600 / 60;
        int nextSecond = nextTotalSeconds % 60;
        int nextDisplaySecond = (int) (timeInMillis - nextTotalSeconds * 1000) / 10;
        if (nextMin == 2) {
            String text = String.format(Locale.getDefault(), getString(R.string.time_format), nextMin, 0, 0);
            mGreetingText.setText(text);
        } else {
            String text = String.format(Locale.getDefault(), getString(R.string.time_format), nextMin, nextSecond, nextDisplaySecond);
            mGreetingText.setText(text);
        }
        // Passing the whole seconds on every tick lets the listener set in onCreate trigger the
        // stop at 120.
        mRecordedSeconds.set(nextTotalSeconds);
    }

    /**
     * Grows the reveal view in a circle from the record button, starting at the button's radius.
     * The centre is the button's horizontal middle, at a point 46 dp above its top, in screen
     * coordinates. The end radius is the centre's distance from the origin; a centre at (540,
     * 1200), for example, ends at hypot(540, 1200), about 1316 px.
     */
    private void reveal() {
        final int[] fabRecordLocation = new int[2];
        mFabRecord.getLocationOnScreen(fabRecordLocation);
        int cx = fabRecordLocation[0] + mFabRecord.getWidth() / 2;
        int cy = fabRecordLocation[1] - SystemUtils.convertDpsToPixels(this, 46);
        float finalRadius = (float) Math.hypot(cx, cy);
        Animator revealAnimator = ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, mFabRecord.getWidth() / 2, finalRadius);
        mRevealView.setVisibility(View.VISIBLE);
        revealAnimator.start();
    }

    /**
     * Reverse of reveal, with the same centre and radii, shrinking back to the button's radius.
     * The view is hidden only when the animation ends, so it stays visible while it shrinks.
     */
    private void hideReveal() {
        final int[] fabRecordLocation = new int[2];
        mFabRecord.getLocationOnScreen(fabRecordLocation);
        int cx = fabRecordLocation[0] + mFabRecord.getWidth() / 2;
        int cy = fabRecordLocation[1] - SystemUtils.convertDpsToPixels(this, 46);
        float initialRadius = (float) Math.hypot(cx, cy);

        Animator anim = ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, initialRadius, mFabRecord.getWidth() / 2);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mRevealView.setVisibility(View.INVISIBLE);
            }
        });

        anim.start();
    }

    /**
     * Toggles playback; a tap while the player is null is ignored.
     */
    private View.OnClickListener mPlayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    stopPlayback();
                } else {
                    startPlayback();
                }
            }
        }
    };

    /**
     * TYPE_CLOSED_SPEAK uploads at once. Every other type first asks for confirmation with the
     * setupText strings, and only the replace button starts the upload; cancel just dismisses the
     * dialog.
     */
    private View.OnClickListener mOnSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mType == TYPE_CLOSED_SPEAK) {
                startUploadService();
            } else {
                dialog = new RoundedDialog(RecordVoiceMessageActivity.this)
                        .setTitle(uploadNewMessage)
                        .setMessage(replaceMessage)
                        .setNeutralButton(getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.replace), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startUploadService();
                            }
                        });
                dialog.show();
                dialog.setTransparentBackground(true);
            }
        }
    };

    /**
     * Switches the play button to stop first, then prepares the file from scratch and starts it,
     * so playback always begins at the start. The play progress bar is animated from 0 to 360 over
     * the clip's duration, so it fills as the clip plays. On any failure the button goes back to
     * play and a toast is shown.
     */
    private void startPlayback() {
        AppUtils.log(this, "startPlayback()");
        mPlayLabel.setText(R.string.stop);
        mFabPlay.setImageResource(R.drawable.ic_vector_stop);

        // The result of the focus request is not checked, so playback starts either way.
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(new FileInputStream(mOutputFile).getFD());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // Completion calls stopPlayback, which resets the button and the progress bar.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlayback();
                }
            });
            progressBarPlayingAnimation = ObjectAnimator.ofInt(mProgressBarPlay, "progress", 0, 360);
            progressBarPlayingAnimation.setDuration(mMediaPlayer.getDuration());
            progressBarPlayingAnimation.start();
        } catch (Exception e) {
            Crashlytics.logException(e);
            mPlayLabel.setText(R.string.play);
            mFabPlay.setImageResource(R.drawable.ic_vector_play);
            Toast.makeText(this, R.string.error_something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Focus changes are ignored. The same object is passed to requestAudioFocus and
     * abandonAudioFocus, which pairs the two calls.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Gives up audio focus, resets the button and the progress bar, then stops the player. Any
     * exception from stop, such as one from a player that cannot stop in its current state, is
     * only logged.
     */
    private void stopPlayback() {
        AppUtils.log(this, "stopPlayback()");
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        mPlayLabel.setText(R.string.play);
        mFabPlay.setImageResource(R.drawable.ic_vector_play);
        if (progressBarPlayingAnimation != null) {
            progressBarPlayingAnimation.cancel();
            mProgressBarPlay.setProgress(0);
        }

        try {
            mMediaPlayer.stop();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Must run after ButterKnife.bind, because the speak case uses mToolbarTitle.
     * TYPE_CLOSED_SPEAK and unknown types keep the empty strings; closed speak never shows the
     * dialog that would use them.
     */
    private void setupText() {
        switch (mType) {
            case TYPE_CALL_GREETING:
                uploadNewMessage = getString(R.string.upload_new_greeting_message);
                replaceMessage = getString(R.string.upload_new_greeting_message_confirmation);
                break;
            case TYPE_VOICEMAIL_GREETING:
                uploadNewMessage = getString(R.string.vvm_save_greeting_dialog_title);
                replaceMessage = getString(R.string.vvm_save_greeting_dialog_message);
                break;
            case TYPE_SPEAK:
                uploadNewMessage = getString(R.string.upload_new_speak);
                replaceMessage = getString(R.string.upload_new_speak_replace);
                mToolbarTitle.setText(getString(R.string.speak));
        }
    }

    /**
     * Sends the recording to UploadGreetingIntentService with the type and extraShouldDeleteFile
     * set to true. The path comes from FileUtils.getGreetingFile again rather than from
     * mOutputFile. Success or failure comes back as one of the broadcasts handled by
     * mBroadcastReceiver.
     */
    private void startUploadService() {
        Intent i = new Intent(RecordVoiceMessageActivity.this, UploadGreetingIntentService.class);
        i.putExtra("extraShouldDeleteFile", true);
        i.putExtra("extraType", mType);
        i.putExtra("extraAudioFilepath", FileUtils.getGreetingFile(RecordVoiceMessageActivity.this).getAbsolutePath());
        startService(i);
        showUploadAnimation();
    }

    /**
     * A 200 ms fill of the save progress bar. After it, the save button stays disabled with a
     * saving label until hideUploadAnimation runs on an upload result or a new take.
     */
    private void showUploadAnimation() {
        progressBarUploadAnimation = ObjectAnimator.ofInt(mProgressBarSave, "progress", 0, 360);
        progressBarUploadAnimation.setDuration(200);
        progressBarUploadAnimation.start();
        mFabSave.setEnabled(false);
        mSaveLabel.setText(R.string.saving);
    }

    /**
     * Does nothing before the first upload, since the animation field is still null; otherwise it
     * resets the bar and re-enables saving.
     */
    private void hideUploadAnimation() {
        if (progressBarUploadAnimation != null) {
            progressBarUploadAnimation.cancel();
            progressBarUploadAnimation.cancel();
            mProgressBarSave.clearAnimation();
            mProgressBarSave.setProgress(0);
            mProgressBarSave.setRotation(0f);
            mFabSave.setEnabled(true);
            mSaveLabel.setText(R.string.save);
        }
    }

    /**
     * Only results for the record-audio request with at least one grant result are handled. A grant starts
     * recording straight away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && requestCode == PermissionManager.PERMISSIONS_REQUEST_RECORD_AUDIO) {
            // When Android still allows asking, the snackbar offers a retry; after a permanent
            // refusal it points to the app settings instead.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    showPermissionRationale(true);
                } else {
                    // user previously denied access , so have to redirect user to app settings to enable microphone permission
                    showPermissionRationale(false);
                }
            } else {
                setRecordingStateAndPostRunnable();
            }
        }
    }

    /**
     * Shows an indefinite snackbar, stored so a later start can dismiss it. With retry, its action
     * asks for the permission again. Without retry, it opens the app's system settings, where a
     * permanently refused permission can still be granted.
     */
    private void showPermissionRationale(final boolean retry) {
        mRationaleSnackbar = SnackbarUtils.getSnackbar(this, this, R.string.microphone_access_permission_rationale);
        mRationaleSnackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        mRationaleSnackbar.setAction(retry ? R.string.try_again : R.string.nav_drawer_settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (retry) {
                    requestMicPermission();
                } else {
                    // let user redirect to microphone settings manually
                    AppUtils.openAppSettings(RecordVoiceMessageActivity.this);
                }
            }
        });
        mRationaleSnackbar.show();
    }

    /**
     * From Marshmallow on, the permission is requested at runtime through PermissionManager, and
     * this branch starts nothing; recording starts in onRequestPermissionsResult on a grant. Older
     * versions grant the permission at install, so recording starts straight away.
     */
    private void requestMicPermission() {
        if (SystemUtils.versionEqualOrAboveMarshmallow()) {
            PermissionManager.getInstance(this).checkPermission(this, PermissionManager.PermissionEnum.RECORD_AUDIO);
        } else {
            setRecordingStateAndPostRunnable();
        }
    }

    /**
     * Supplies the layout resource for this screen.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.record_message_layout;
    }
}
