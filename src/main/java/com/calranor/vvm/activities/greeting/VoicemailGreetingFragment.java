/*
 * Shows the user's current voicemail greeting with play, delete and re-record actions, and tracks
 * one of four states in mCurrentState. On resume it prepares a MediaPlayer from the cached
 * greeting file and asks the backend whether a custom greeting exists; if one does, it starts a
 * DownloadCurrentGreeting task. That task's local broadcasts reach mBroadcastReceiver and switch
 * the UI to ready or not-ready. The play row's click handler acts on the current state, and paths
 * without a connection fall back to the cached file's length. onPause stops playback and releases
 * the player and receiver; onDestroyView cancels the spinner and unbinds the views.
 */
package com.calranor.vvm.activities.greeting;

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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.interfaces.BackendApi;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;

import java.io.File;
import java.io.FileInputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoicemailGreetingFragment extends Fragment implements DownloadCurrentGreetingCallback {

    /**
     * Playback states. Downloading is the start state, and the play row ignores taps in it. In
     * download-failed a tap retries the download, in ready a tap starts playback, and in playing a
     * tap stops it.
     */
    private static final int STATE_DOWNLOADING = 0;
    private static final int STATE_DOWNLOAD_FAILED = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_PLAYING = 3;

    private int mCurrentState = STATE_DOWNLOADING;

    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    /**
     * Cache file looked up under the same id DownloadCurrentGreeting uses. A length of 0, which
     * also covers a missing file, is treated as no stored greeting.
     */
    private File mTempFile;
    private Unbinder unbinder;
    /**
     * Context kept from onCreate for string lookups and for API helpers called from asynchronous
     * callbacks.
     */
    private Context mContext;

    /**
     * The bound views are filled by ButterKnife in onCreateView and set back to null by unbind in
     * onDestroyView, which is why many helpers null-check them.
     */
    @BindView(R.id.playGreetingComment)
    TextView mPlayComment;

    @BindView(R.id.recordRel)
    View mCurrentGreetingRel;

    @BindView(R.id.playRel)
    View mPlayRel;

    @BindView(R.id.playGreetingTitle)
    TextView mPlayTitle;

    @BindView(R.id.deleteRel)
    View mDeleteRel;

    @BindView(R.id.playGreetingIcon)
    ImageView mPlayGreetingIcon;

    @BindView(R.id.progressBarLoading)
    ProgressBar progressBarLoading;

    @BindView(R.id.progressBarPlaying)
    ProgressBar progressBarPlaying;

    @BindView(R.id.currentGreetingHeader)
    TextView mCurrentGreetingHeader;

    // Lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Resolved once here; every later length check and playback reads this same File object.
        mTempFile = FileUtils.getCacheFile(getActivity(), "current_greeting_message");
        mContext = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.voicemail_greeting_fragment, container, false);
        // The unbinder is kept so onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, rootView);
        // Loops the loading spinner from 0 to 360 once per second until onDestroyView cancels it.
        preLoadingAnim = ObjectAnimator.ofInt(progressBarLoading, "progress", 0, 360);
        preLoadingAnim.setDuration(1000); //in milliseconds
        preLoadingAnim.setRepeatCount(ValueAnimator.INFINITE);
        preLoadingAnim.start();
        // Listeners are attached after binding, since setupPreferences reads the bound views.
        setupPreferences();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh player is created on every resume because onPause releases the previous one.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.reset();
            // If the cache file is missing or cannot be played, setDataSource or prepare throws
            // and the state stays downloading until the status check or a broadcast changes it.
            mMediaPlayer.setDataSource(new FileInputStream(mTempFile).getFD());
            mMediaPlayer.prepare();
            mCurrentState = STATE_READY;
        } catch (Exception e) {
            mCurrentState = STATE_DOWNLOADING;
        }

        // The status request is asynchronous, and its callback runs on the main thread after
        // onResume returns, so the receivers below are registered before any reply is handled.
        getCurrentVoicemailGreetingStatus();

        // One receiver is registered under three filters; the single unregisterReceiver in onPause
        // removes all three.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("greetingMessageUploaded"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("messageReady"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("messageDownloadFailed"));
    }

    /**
     * Decides whether a custom greeting exists. When online it asks the backend: success means a
     * greeting exists, so it is downloaded and the greeting rows are shown, while any error
     * response or failure hides them. When offline the cached file length decides, e.g. a 0-byte
     * or missing file shows the download prompt and the no-connection bar.
     */
    private void getCurrentVoicemailGreetingStatus(){
        if (NetworkUtils.getConnectionState(getActivity(), false) == NetworkUtils.CONNECTION_STATE_OK) {
            BackendApi.getInstance().getVoicemailGreetingStatus().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // checkVersion runs on every response, successful or not, before the status is
                    // examined.
                    APIResponse.checkVersion(response, mContext);
                    if(response.isSuccessful()){
                        downloadGreeting();
                        showCurrentGreetingArea();
                    }else{
                        hideCurrentGreetingArea();
                        if(response.code() != 404)//404 no current greeting
                            APIResponse.handleStatusCodes(mContext, response);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideCurrentGreetingArea();
                    AppUtils.log(this, t.getMessage());
                    NoConnectionBarHelper.showNoConnectionBar(getActivity());
                }
            });
        } else {
            if (mTempFile.length() != 0)
                greetingMessageReady();
            else {
                greetingMessageNotReady();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping first clears the keep-screen-on flag, the progress animation and the playing
        // state while the player still exists.
        if (mCurrentState == STATE_PLAYING) {
            stopPlayback();
        }
        // Focus is abandoned here as well, since stopPlayback runs only when something is playing.
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        try {
            // If release throws, the exception is logged and the field is still nulled, so the
            // next onResume starts with a new player.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }catch (IllegalStateException e){
            Crashlytics.logException(e);
            mMediaPlayer = null;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    // Functions

    private void greetingMessageDownloading() {
        if (progressBarLoading != null) {  // views may already be unbound
            progressBarLoading.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the icon's space in the row while the spinner
            // shows.
            mPlayGreetingIcon.setVisibility(View.INVISIBLE);
            mPlayTitle.setText(mContext.getString(R.string.downloading_message));
            mPlayComment.setText(mContext.getString(R.string.downloading_message_summary));
            // The state changes only when the views are bound, so a call after unbind leaves
            // mCurrentState unchanged.
            mCurrentState = STATE_DOWNLOADING;
        }
    }

    /**
     * Shows the download prompt and sets the download-failed state, so the next tap on the play
     * row retries the download.
     */
    private void greetingMessageNotReady() {
        if (progressBarLoading != null) {  // views may already be unbound
            progressBarLoading.setVisibility(View.GONE);
            mPlayGreetingIcon.setImageResource(R.drawable.ic_vector_download_file);
            mPlayGreetingIcon.setVisibility(View.VISIBLE);
            mPlayTitle.setText(mContext.getString(R.string.download_message));
            mPlayComment.setText(mContext.getString(R.string.download_message_summary));
            mCurrentState = STATE_DOWNLOAD_FAILED;
        }
    }

    /**
     * Shows the play prompt and sets the ready state, so the next tap on the play row starts
     * playback.
     */
    private void greetingMessageReady() {
        progressBarLoading.setVisibility(View.GONE);
        mPlayGreetingIcon.setImageResource(R.drawable.ic_vector_play_settings);
        mPlayGreetingIcon.setVisibility(View.VISIBLE);
        mPlayTitle.setText(mContext.getString(R.string.play_message));
        mPlayComment.setText(mContext.getString(R.string.vvm_play_greeting_comment));
        mCurrentState = STATE_READY;
    }

    /**
     * Attaches click handlers. The record row opens RecordVoiceMessageActivity with the
     * voicemail-greeting type, the play row acts on mCurrentState, and the delete row starts the
     * confirmation flow.
     */
    private void setupPreferences() {
        if (mCurrentGreetingRel != null) {
            mCurrentGreetingRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RecordVoiceMessageActivity.class);
                    intent.putExtra("type", RecordVoiceMessageActivity.TYPE_VOICEMAIL_GREETING);
                    mContext.startActivity(intent);
                }
            });
        }
        if (mPlayRel != null) {
            mPlayRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentState == STATE_PLAYING) {
                        stopPlayback();
                    } else if(mCurrentState == STATE_READY) {
                        startPlayback();
                    } else if(mCurrentState == STATE_DOWNLOAD_FAILED) {
                        downloadGreeting();
                    }
                }
            });
            // Only the play row is made visible here; the other rows keep their layout visibility
            // until the status check shows or hides them.
            mPlayRel.setVisibility(View.VISIBLE);
        }
        if (mDeleteRel != null) {
            mDeleteRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentGreeting();
                }
            });
        }
    }

    /**
     * When online, it switches to the downloading UI and starts DownloadCurrentGreeting, which
     * finishes at once if the file is already cached. When offline, it makes the same cache-length
     * check as the status path.
     */
    private void downloadGreeting() {
        if (NetworkUtils.getConnectionState(getContext(), false) == NetworkUtils.CONNECTION_STATE_OK) {
            greetingMessageDownloading();
            // The serial executor runs these tasks one after another, so repeated taps never run
            // two downloads at once.
            new DownloadCurrentGreeting(getActivity(), VoicemailGreetingFragment.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            // This looks the cache file up again under the same id as mTempFile.
            File voicemailFile = FileUtils.getCacheFile(getActivity(), "current_greeting_message");
            if (voicemailFile.length() != 0)
                greetingMessageReady();
            else {
                greetingMessageNotReady();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        }
    }

    /**
     * When offline it only shows the no-connection bar. When online it asks for confirmation,
     * checks the connection again when OK is tapped and then calls the delete endpoint.
     */
    private void deleteCurrentGreeting() {
        if (NetworkUtils.getConnectionState(getActivity(), false) == NetworkUtils.CONNECTION_STATE_OK) {
            RoundedDialog deleteMessage = new RoundedDialog(getActivity())
                    .setTitle(R.string.delete_greeting)
                    .setMessage(R.string.delete_greeting_popup_message)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetworkUtils.getConnectionState(getActivity(), true) == NetworkUtils.CONNECTION_STATE_OK) {
                                BackendApi.getInstance().deleteVoicemailGreeting().enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        APIResponse.checkVersion(response,getActivity());
                                        // Only a successful response changes local state.
                                        if (response.isSuccessful()){
                                            // Removing the cache file makes later offline checks
                                            // see length 0 and show the download prompt.
                                            mTempFile.delete();
                                            Toast.makeText(getActivity(), R.string.voicemail_greeting_deleted, Toast.LENGTH_SHORT).show();
                                            Toast.makeText(getActivity(), R.string.reverted_to_default_greeting, Toast.LENGTH_LONG).show();
                                            hideCurrentGreetingArea();
                                            AppUtils.log(this, "VoicemailGreetingFragment delete greeting success");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        AppUtils.log(this, t.getMessage());
                                        NoConnectionBarHelper.showNoConnectionBar(getActivity());
                                    }
                                });
                            }
                        }
                    })
                    .setNeutralButton(R.string.cancel, null);
            deleteMessage.show();
            deleteMessage.setTransparentBackground(true);
        } else {
            NoConnectionBarHelper.showNoConnectionBar(getActivity());
        }
    }

    /**
     * Switches to the playing state and UI, keeps the screen on and requests transient focus that
     * lets other audio duck. It then prepares the player again from the cache file and starts it.
     */
    private void startPlayback() {
        AppUtils.log(this, "startPlayback()");
        mCurrentState = STATE_PLAYING;
        mPlayGreetingIcon.setImageResource(R.drawable.ic_vector_stop_settings);
        mPlayTitle.setText(R.string.stop);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        try {
            // The player is reset and prepared again on each start because stopPlayback leaves it
            // stopped, and a stopped MediaPlayer must be prepared before it can start.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(new FileInputStream(mTempFile).getFD());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // The completion listener sends the natural end of the clip through stopPlayback,
            // which restores the play UI.
            mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                stopPlayback();
            });
            progressBarAnimation = ObjectAnimator.ofInt(progressBarPlaying, "progress", 0, 360);
            // The bar's 0 to 360 range spans the clip's duration; e.g. a 4500 ms greeting moves it
            // 80 units per second.
            progressBarAnimation.setDuration(mMediaPlayer.getDuration());
            progressBarAnimation.start();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Toast.makeText(getActivity(), R.string.error_something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * progressBarAnimation tracks playback and is cancelled by stopPlayback; preLoadingAnim is the
     * looping spinner started in onCreateView.
     */
    private ObjectAnimator progressBarAnimation;
    private ObjectAnimator preLoadingAnim;

    /**
     * Undoes startPlayback: it returns to the ready state, clears the screen-on flag, abandons
     * focus, resets the bar to 0 and restores the title.
     */
    private void stopPlayback() {
        AppUtils.log(this, "stopPlayback()");
        mPlayGreetingIcon.setImageResource(R.drawable.ic_vector_play_settings);
        mCurrentState = STATE_READY;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        // The animation is null until a playback has reached the point where it is created.
        if(progressBarAnimation != null){
            progressBarAnimation.cancel();
            progressBarPlaying.setProgress(0);
        }
        mPlayTitle.setText(R.string.play_message);
        try {
            // stop throws in invalid player states, so it is guarded; the UI has already been
            // reset above.
            mMediaPlayer.stop();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Makes the record, play and delete rows and the header visible, touching only views that are
     * bound and not already visible.
     */
    private void showCurrentGreetingArea(){
        if(mCurrentGreetingRel != null && mCurrentGreetingRel.getVisibility() != View.VISIBLE){
            mCurrentGreetingRel.setVisibility(View.VISIBLE);
        }
        if(mPlayRel != null && mPlayRel.getVisibility() != View.VISIBLE){
            mPlayRel.setVisibility(View.VISIBLE);
        }
        if(mDeleteRel != null && mDeleteRel.getVisibility() != View.VISIBLE){
            mDeleteRel.setVisibility(View.VISIBLE);
        }
        if(mCurrentGreetingHeader != null && mCurrentGreetingHeader.getVisibility() != View.VISIBLE){
            mCurrentGreetingHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the header and the delete and play rows but leaves the record row visible, so
     * recording a new greeting stays reachable.
     */
    private void hideCurrentGreetingArea(){
        if(mCurrentGreetingHeader != null && mCurrentGreetingHeader.getVisibility() == View.VISIBLE){
            mCurrentGreetingHeader.setVisibility(View.GONE);
        }
        if(mDeleteRel != null && mDeleteRel.getVisibility() == View.VISIBLE){
            mDeleteRel.setVisibility(View.GONE);
        }
        if(mPlayRel != null && mPlayRel.getVisibility() == View.VISIBLE){
            mPlayRel.setVisibility(View.GONE);
        }
    }

    // Interfaces

    @Override
    public void onCurrentGreetingDownloadComplete() {
        // Toggles playback: a playing player is stopped, otherwise playback starts. Nothing
        // happens once onPause has released the player.
        if(mMediaPlayer != null){
            if(mMediaPlayer.isPlaying()){
                stopPlayback();
            } else {
                startPlayback();
            }
        }
    }

    // Listeners

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // filterEquals compares action, data, type, class and categories; both intents here
            // carry only an action, so this is an action match.
            if (intent.filterEquals(new Intent("greetingMessageUploaded"))) {
                // An upload only reveals the greeting rows; it does not fetch the new file.
                showCurrentGreetingArea();
            } else if (intent.filterEquals(new Intent("messageReady"))) {
                greetingMessageReady();
            } else if (intent.filterEquals(new Intent("messageDownloadFailed"))) {
                // A failed download still counts as ready when an earlier copy is cached.
                if (mTempFile.length() != 0)
                    greetingMessageReady();
                else {
                    greetingMessageNotReady();
                    NoConnectionBarHelper.showNoConnectionBar(getActivity());
                }
            }
        }
    };

    /**
     * The same listener instance is passed to requestAudioFocus and abandonAudioFocus, which lets
     * the audio manager match each abandon call to its request.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // focus changes are ignored
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner is cancelled before unbinding so it stops animating a view the fragment no
        // longer references.
        preLoadingAnim.cancel();
        unbinder.unbind();
    }
}
