/*
 * Call-greeting settings screen: an on/off switch kept in step with the backend's greeting status,
 * and a play area for the current greeting audio. On resume it tries to prepare a MediaPlayer from
 * the cached file and asks the backend for the status. A successful answer starts
 * DownloadCurrentGreeting, whose result comes back as a "messageReady" or "messageDownloadFailed"
 * local broadcast. mCurrentState decides what a tap on the play area does: stop, play or retry.
 * The player, the receiver and audio focus are set up in onResume and given back in onPause.
 */
package com.calranor.callerhandling.activites.call_greeting;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.dnd.api.CallGreetingStatus;
import com.calranor.interfaces.BackendApi;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.greeting.RecordVoiceMessageActivity;

import java.io.File;
import java.io.FileInputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeGreetingFragment extends Fragment implements DownloadCurrentGreetingCallback, PlaybackInterface{

    /**
     * Focus changes are ignored. The listener is one object so that the same instance can be
     * passed to both requestAudioFocus and abandonAudioFocus.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = focusChange -> {

    };
    /**
     * Values for mCurrentState. A tap on the play area maps READY to play, PLAYING to stop and
     * DOWNLOAD_FAILED to a download retry; it does nothing while DOWNLOADING.
     */
    private static final int STATE_DOWNLOADING = 0;
    private static final int STATE_DOWNLOAD_FAILED = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_PLAYING = 3;

    @BindView(R.id.on_off_text)
    TextView mGreetingOnOff;
    @BindView(R.id.recordRel)
    View mCurrentGreetingRel;
    @BindView(R.id.playRel)
    View mPlayRel;
    @BindView(R.id.on_off_switch)
    SwitchCompat mActivateSwitch;
    @BindView(R.id.playGreetingTitle)
    TextView mPlayTitle;
    @BindView(R.id.playGreetingComment)
    TextView mPlayComment;
    @BindView(R.id.playGreetingIcon)
    ImageView mPlayGreetingIcon;
    @BindView(R.id.currentGreetingHeader)
    TextView mCurrentGreetingHeader;

    @BindView(R.id.no_greeting)
    RelativeLayout mNoGreeting;
    @BindView(R.id.emptyState)
    LinearLayout mEmptyState;
    @BindView(R.id.esText)
    TextView mEsText;
    @BindView(R.id.esIcon)
    ImageView mEmptyIcon;

    /**
     * Cache file named "current_call_greeting_message", the same id given to the download task. It
     * is the player's data source, and a non-zero length is the offline test for a usable
     * greeting.
     */
    private File mTempFile;
    private MediaPlayer mMediaPlayer;
    /**
     * Starts at DOWNLOADING, so taps on the play area do nothing until onResume or a state method
     * sets another value.
     */
    private int mCurrentState = STATE_DOWNLOADING;
    private Unbinder unbinder;
    @BindView(R.id.progressBarLoading)
    ProgressBar progressBarLoading;
    @BindView(R.id.progressBarPlaying)
    ProgressBar progressBarPlaying;
    @BindView(R.id.greeting_message_progressbar)
    ProgressBar loadingBar;

    private ObjectAnimator progressBarAnimation;
    private ObjectAnimator preLoadingAnim;
    private Context mContext;
    private SharedPreferences preferences;
    /**
     * One editor is reused for every write, and each write is applied at once.
     */
    private SharedPreferences.Editor editor;
    private AudioManager mAudioManager;

    /**
     * Reached only by user toggles: updateSettingsBar detaches this listener while it sets the
     * switch, so changes made in code are not sent back to the backend.
     */
    CompoundButton.OnCheckedChangeListener mActivateSwitchChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            updateSettingsBar(checked);
            setCurrentGreetingStatus(mActivateSwitch.isChecked());
        }
    };

     private void setupEmptyState() {
        mEmptyIcon.setImageResource(R.drawable.ic_vector_greeting_msg_empty_state);
        mEsText.setText(getString(R.string.welcome_greeting_record));
    }

    /**
     * The null check covers calls made after unbind has cleared the bound views.
     */
    public void showEmptyState(boolean status) {
        if(mNoGreeting != null) {
            mNoGreeting.setVisibility(status ? View.VISIBLE : View.GONE);
        }
    }

    //region lifecycle
    private void showLoading(boolean loading) {
        if (loadingBar != null) {
            if (loading) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Context, preferences, cache file and AudioManager are resolved once here and outlive view
     * recreation. getActivity() must be non-null at this point.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = preferences.edit();
        mTempFile = FileUtils.getCacheFile(getActivity(), "current_call_greeting_message");
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.welcome_greeting_fragment, null);
        unbinder = ButterKnife.bind(this, mainView);
        // Loops until onDestroyView cancels it.
        preLoadingAnim = ObjectAnimator.ofInt(progressBarLoading, "progress", 0, 360);
        preLoadingAnim.setDuration(1000);
        preLoadingAnim.setRepeatCount(ObjectAnimator.INFINITE);
        preLoadingAnim.start();
        // Shows the last stored status at once. The backend value replaces it when
        // getCurrentGreetingStatus answers. setupPreferences attaches the listener afterwards in
        // any case.
        updateSettingsBar(preferences.getBoolean("welcomeGreetingStatus", false));

        setupPreferences();
        setupEmptyState();
        // The empty state starts hidden; only hideCurrentGreetingArea shows it.
        showEmptyState(false);

        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The endless spinner is stopped before unbind clears the view fields.
        preLoadingAnim.cancel();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        showLoading(true);
        // A new player is built on each resume because onPause releases the old one. If the cache
        // file opens and prepares, the state becomes READY; a missing or unplayable file leaves it
        // at DOWNLOADING.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.reset();
            FileInputStream fis = new FileInputStream(mTempFile);
            mMediaPlayer.setDataSource(fis.getFD());
            mMediaPlayer.prepare();
            mCurrentState = STATE_READY;
        } catch (Exception ignored) {
            mCurrentState = STATE_DOWNLOADING;
        }

        // Asked on every resume. Its success path calls downloadGreeting, which refreshes the file
        // and the play area.
        getCurrentGreetingStatus();
        // Both actions share one receiver, so the single unregisterReceiver in onPause removes
        // both filters.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("messageReady"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("messageDownloadFailed"));
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // filterEquals compares action, data, type, class and categories. A bare Intent with
            // the same action therefore matches a broadcast that carries only that action. Either
            // outcome hides the loading bar.
            if (intent.filterEquals(new Intent("messageReady"))) {
                greetingMessageReady();
                showLoading(false);
            } else if (intent.filterEquals(new Intent("messageDownloadFailed"))) {
                greetingMessageNotReady();
                showLoading(false);
            }
        }
    };

    private void downloadGreeting() {
        // With a connection a fresh copy is always fetched; offline, a non-empty cached
        // file is enough to offer playback.
        int connectionState = NetworkUtils.getConnectionState(getContext(), true);

        if (connectionState == NetworkUtils.CONNECTION_STATE_OK) {
            greetingMessageDownloading();
            // The id matches the cache-file name that mTempFile and the offline branch read.
            // SERIAL_EXECUTOR runs repeated retries one after another.
            DownloadCurrentGreeting async = new DownloadCurrentGreeting(getContext(), "current_call_greeting_message");
            async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            File file = FileUtils.getCacheFile(getActivity(), "current_call_greeting_message");
            if (file.length() != 0) {
                this.greetingMessageReady();
            } else {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
                this.greetingMessageNotReady();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped first so that the keep-screen-on flag and the progress ring are
        // cleared before the player is released.
        if (mCurrentState == STATE_PLAYING) {
            stopPlayback();
        }
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        // If release throws, the player is still dropped, so that onResume builds a fresh one.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            mMediaPlayer = null;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    //endregion lifecycle

    //region state machine
    private void greetingMessageDownloading() {
        // Broadcasts and network callbacks can arrive after the fragment is detached. isAdded
        // stops the method from touching views and resources then.
        if (!isAdded()) {
            return;
        }
        progressBarLoading.setVisibility(View.VISIBLE);
        mPlayGreetingIcon.setVisibility(View.INVISIBLE);
        mPlayTitle.setText(mContext.getString(R.string.i_greeting_pending_header));
        mPlayComment.setText(mContext.getString(R.string.i_greeting_pending_comment));
        mCurrentState = STATE_DOWNLOADING;
    }

    private void greetingMessageNotReady() {
        if (!isAdded()) {
            return;
        }
        // Hides the header and the play row and shows the empty state. The record row stays
        // visible, so a greeting can still be recorded.
        hideCurrentGreetingArea();
        progressBarLoading.setVisibility(View.GONE);
        mPlayGreetingIcon.setImageResource(R.drawable.ic_vector_download_file);
        mPlayGreetingIcon.setVisibility(View.VISIBLE);
        mPlayTitle.setText(mContext.getString(R.string.i_greeting_download_header));
        mPlayComment.setText(mContext.getString(R.string.i_greeting_download_comment));
        // With DOWNLOAD_FAILED, the next tap on the play area retries the download.
        mCurrentState = STATE_DOWNLOAD_FAILED;
    }

    private void greetingMessageReady() {
        if (!isAdded()) {
            return;
        }

        showCurrentGreetingArea();
        progressBarLoading.setVisibility(View.GONE);
        mPlayGreetingIcon.setImageResource(R.drawable.ic_vector_play_settings);
        mPlayGreetingIcon.setVisibility(View.VISIBLE);
        mPlayTitle.setText(mContext.getString(R.string.i_greeting_play_header));
        mPlayComment.setText(mContext.getString(R.string.i_greeting_play_comment));
        mCurrentState = STATE_READY;
    }

    //endregion state machine

    //region listeners
    private void setupPreferences() {
        if (mCurrentGreetingRel != null) {
            // Opens the recorder in call-greeting mode.
            mCurrentGreetingRel.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), RecordVoiceMessageActivity.class);
                intent.putExtra("type", RecordVoiceMessageActivity.TYPE_CALL_GREETING);
                mContext.startActivity(intent);
            });
        }

        if (mPlayRel != null) {
            mPlayRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentState == STATE_PLAYING) {
                        stopPlayback();
                    } else if (mCurrentState == STATE_READY) {
                        startPlayback();
                    } else if (mCurrentState == STATE_DOWNLOAD_FAILED) {
                        downloadGreeting();
                    }
                    AppUtils.log(this, "WelcomeGreetingActivity playMessageClickListener");
                }
            });
        }

        mActivateSwitch.setOnCheckedChangeListener(mActivateSwitchChangedListener);
    }
    //endregion listeners

    //region UI helpers
    private void updateSettingsBar(boolean status) {
        if (mActivateSwitch != null) {
            // The listener is detached while the switch is set, and the stored preference follows
            // the switch. Reattaching at the end leaves the switch with its listener even if none
            // was attached before.
            mActivateSwitch.setOnCheckedChangeListener(null);
            mActivateSwitch.setChecked(status);
            editor.putBoolean("welcomeGreetingStatus", mActivateSwitch.isChecked()).apply();

            mGreetingOnOff.setText(status ? mContext.getString(R.string.welcome_greeting_on) : mContext.getString(R.string.welcome_greeting_off));
            mActivateSwitch.setOnCheckedChangeListener(mActivateSwitchChangedListener);
        }
    }

    private void setCurrentGreetingStatus(boolean status) {
        // The switch stays disabled until the backend answers, so only one change is in flight at
        // a time. A rejection or a network failure sets the switch and the preference back to
        // !status. Example: the user turns it on and the server replies 403. A toast shows the
        // same record prompt as the empty state, and the switch returns to off.
        mActivateSwitch.setEnabled(false);
        BackendApi.getInstance().setCallGreetingStatus(new CallGreetingStatus(status)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, getContext());

                if (response.isSuccessful()) {
                    // The null checks cover a reply that arrives after the views were unbound.
                    if (mActivateSwitch != null) {
                        mActivateSwitch.setEnabled(true);
                    }
                } else {
                    if (response.code() == 403) {
                        Toast.makeText(mContext, R.string.welcome_greeting_record, Toast.LENGTH_LONG).show();
                    } else {
                        APIResponse.handleStatusCodes(getContext(), response);
                    }

                    if (mActivateSwitch != null) {
                        updateSettingsBar(!status);
                        mActivateSwitch.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
                AppUtils.log(this, t.getMessage());
                if (mActivateSwitch != null) {
                    updateSettingsBar(!status);
                    mActivateSwitch.setEnabled(true);
                }
            }
        });
    }

    /**
     * On success, downloadGreeting runs and the server's status is adopted. A non-success reply
     * goes only to handleStatusCodes and leaves the play area as it was. On a network failure the
     * cache file decides: a non-empty file means ready, an empty one means the download prompt.
     */
    private void getCurrentGreetingStatus() {
        BackendApi.getInstance().getCallGreetingStatus().enqueue(new Callback<CallGreetingStatus>() {
            @Override
            public void onResponse(Call<CallGreetingStatus> call, Response<CallGreetingStatus> response) {
                APIResponse.checkVersion(response, getContext());

                if (response.isSuccessful()) {
                    CallGreetingStatus welcomeGreetingStatus = response.body();

                    downloadGreeting();
                    updateSettingsBar(welcomeGreetingStatus.isEnabled());
                    editor.putBoolean("welcomeGreetingStatus", welcomeGreetingStatus.isEnabled()).apply();

                } else {
                    APIResponse.handleStatusCodes(getContext(), response);
                }
            }

            @Override
            public void onFailure(Call<CallGreetingStatus> call, Throwable t) {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
                AppUtils.log(this, t.getMessage());
                if (mTempFile.length() != 0) {
                    greetingMessageReady();
                } else {
                    greetingMessageNotReady();
                }
            }
        });
    }
    //endregion UI helpers

    //region playback
    private void startPlayback() {
        AppUtils.log(this, "startPlayback()");
        // The player is reset and pointed at the cache file again on each start, because
        // stopPlayback leaves it stopped.
        mCurrentState = STATE_PLAYING;
        mPlayGreetingIcon.setImageResource(R.drawable.ic_vector_stop);
        mPlayTitle.setText(R.string.stop);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Transient focus that lets other audio duck rather than stop.
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        try {
            mMediaPlayer.reset();

            FileInputStream fis = new FileInputStream(mTempFile);
            mMediaPlayer.setDataSource(fis.getFD());
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            // On completion, stopPlayback returns the screen to READY with the play icon.
            mMediaPlayer.setOnCompletionListener((MediaPlayer mp) -> {
                stopPlayback();
            });

            // The ring runs from 0 to 360 over the clip length. For example, a 4000 ms greeting
            // fills it in four seconds.
            progressBarAnimation = ObjectAnimator.ofInt(progressBarPlaying, "progress", 0, 360);
            progressBarAnimation.setDuration(mMediaPlayer.getDuration());
            progressBarAnimation.start();

        } catch (Exception e) {
            Crashlytics.logException(e);
            Toast.makeText(getActivity(), R.string.error_something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns to READY whether or not the player actually stops. stop() throws in player states
     * that don't allow it, for example after a failed start, and that is only logged.
     */
    private void stopPlayback() {
        AppUtils.log(this, "stopPlayback()");

        mPlayGreetingIcon.setImageResource(R.drawable.ic_vector_play_settings);
        mCurrentState = STATE_READY;

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAudioManager.abandonAudioFocus(mAudioFocusListener);

        // The animation exists only after a start has reached it. Setting progress to 0 clears the
        // ring, which the cancelled animator leaves part-filled.
        if (progressBarAnimation != null) {
            progressBarAnimation.cancel();
            progressBarPlaying.setProgress(0);
        }

        mPlayTitle.setText(R.string.play_message);

        try {
            mMediaPlayer.stop();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows the record row, the play row and the header, each only if still bound, and hides the
     * empty state.
     */
    private void showCurrentGreetingArea() {
        if (mCurrentGreetingRel != null && mCurrentGreetingRel.getVisibility() != View.VISIBLE) {
            mCurrentGreetingRel.setVisibility(View.VISIBLE);
        }

        if (mPlayRel != null && mPlayRel.getVisibility() != View.VISIBLE) {
            mPlayRel.setVisibility(View.VISIBLE);
        }

        if (mCurrentGreetingHeader != null && mCurrentGreetingHeader.getVisibility() != View.VISIBLE) {
            mCurrentGreetingHeader.setVisibility(View.VISIBLE);
        }

        showEmptyState(false);
    }

    private void hideCurrentGreetingArea() {
        if (mCurrentGreetingHeader != null && mCurrentGreetingHeader.getVisibility() == View.VISIBLE) {
            mCurrentGreetingHeader.setVisibility(View.GONE);
        }

        if (mPlayRel != null && mPlayRel.getVisibility() == View.VISIBLE) {
            mPlayRel.setVisibility(View.GONE);
        }


        // Showing the empty state here is the only place it becomes visible.
        showEmptyState(true);
    }

    @Override
    public void onCurrentGreetingDownloadComplete() {
        // Toggles playback: stops if the player is playing, otherwise starts from the cache file.
        // Between onPause and onResume no player exists, so nothing happens.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                stopPlayback();
            } else {
                startPlayback();
            }
        }
    }

    @Override
    public void stopMediaPlayback() {
        // These PlaybackInterface entry points delegate to the private playback methods.
        stopPlayback();
    }

    @Override
    public void startMediaPlayback() {
        startPlayback();
    }

    //endregion playback
}
