/*
 * Shows the messages that callers hear outside opening hours and lets the user play, activate,
 * deactivate, rename and delete them, or open the recorder to add one. The list is filled first
 * from the local cache in OpeningHoursUtils and then replaced by the backend's map of speaks.
 * Activate, rename and delete change the screen at once and undo the change if the backend call
 * fails. Tapping a row downloads that speak into one shared cache file, and it plays when a local
 * broadcast or the download callback reports it ready. The broadcast receiver and the media player
 * exist only between onResume and onPause.
 */
package com.calranor.callerhandling.activites.opening_hours.closed_speak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.calranor.callerhandling.activites.call_greeting.PlaybackInterface;
import com.calranor.callerhandling.api.Speak;
import com.calranor.callerhandling.interfaces.DownloadSpeakCallback;
import com.calranor.callerhandling.utils.DownloadCurrentSpeak;
import com.calranor.callerhandling.utils.OpeningHoursUtils;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.api.OpeningHoursSettings;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.dashboard.views.RenameDialog;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.interfaces.BackendApi;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.greeting.RecordVoiceMessageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter is given this activity three times in onCreate, so its taps and requests come back
 * to the listener and playback methods below.
 */
public class OpeningHoursSpeakActivity extends BaseActivity implements PlaybackInterface, DownloadSpeakCallback, RecyclerMoreClickListener, RecyclerClickListener {

    @BindView(R.id.recordRel)
    RelativeLayout recordRel;
    @BindView(R.id.currentSpeakTitle)
    TextView currentSpeakTitle;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private static final int STATE_DOWNLOADING = 0;
    private static final int STATE_DOWNLOAD_FAILED = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_PLAYING = 3;

    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;

    /**
     * Has the same cache name that downloadSpeak passes to DownloadCurrentSpeak, so playback reads
     * whatever speak was fetched last.
     */
    private File mTempFile;
    /**
     * Id of the speak last asked for in downloadSpeak; startPlayback copies it into playingId, so
     * it names the speak being heard.
     */
    private String speakId;

    private List<Speak> speaks = new ArrayList<>();
    private OpeningHoursSpeakAdapter mAdapter;

    /**
     * Null means nothing is playing; row taps and onPause decide whether to stop playback by
     * testing it.
     */
    private String playingId = null;
    private RenameDialog renameDialog;

    /**
     * Focus changes are ignored, but abandonAudioFocus must get this same instance to release the
     * request made in startPlayback.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = focusChange -> {
        //NO-OP
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // filterEquals against an intent built from the action alone compares the action and
            // ignores extras, so each branch matches its action however the sender filled the
            // intent.
            if (intent.filterEquals(new Intent("messageReady"))) {
                startPlayback();
            } else if (intent.filterEquals(new Intent("messageDownloadFailed"))) {
                // A failed download clears the spinner marker set in downloadSpeak before the
                // no-connection bar appears.
                mAdapter.setDownloadingId("");
                mAdapter.notifyDataSetChanged();
                NoConnectionBarHelper.showNoConnectionBar(OpeningHoursSpeakActivity.this);
            } else if (intent.filterEquals(new Intent("closedSpeakUploaded"))) {
                OpeningHoursUtils.handleIfFirst(OpeningHoursSpeakActivity.this);
            } else if (intent.filterEquals(new Intent("downloadClosedSpeaks"))) {
                // Reloads the list, for example after another screen has changed the set of
                // speaks.
                getSpeaks();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // One fixed file is reused for every speak, so each new download replaces the previous
        // audio.
        mTempFile = FileUtils.getCacheFile(this, "current_closed_speak_message");

        addListeners();

        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new OpeningHoursSpeakAdapter(this, this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The one receiver is registered once per action; the single unregisterReceiver call in
        // onPause removes all four registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("messageReady"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("messageDownloadFailed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("closedSpeakUploaded"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("downloadClosedSpeaks"));
        // A new player is prepared from whatever the cache file holds, and errors such as a
        // missing file are ignored because startPlayback resets and reloads the player anyway.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(new FileInputStream(mTempFile).getFD());
            mMediaPlayer.prepare();
        } catch (Exception e) {
            // NO-OP
        }

        // Marks the stored active speak before the list loads, so the cached rows show it right
        // away.
        mAdapter.setActiveSpeak(OpeningHoursUtils.getActiveSpeak());
        getSpeaks();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops only if something is playing, so the keep-screen-on flag and audio focus are
        // cleared before the player is released.
        if (playingId != null) {
            stopPlayback();
        }

        BaseApplication.setCurrentlyPlayingId("");
        mAudioManager.abandonAudioFocus(mAudioFocusListener);

        try {
            // The player is released and set to null; startPlayback creates a new one if playback
            // is asked for before the next onResume.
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

    /**
     * GONE also removes the space the heading takes, unlike INVISIBLE.
     */
    public void showSpeaks(Boolean show) {
        if (show) {
            currentSpeakTitle.setVisibility(View.VISIBLE);
        } else {
            currentSpeakTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cached list at once, then asks the backend; a successful reply replaces both the
     * list and the cache, and a failure leaves the cached rows on screen.
     */
    private void getSpeaks() {
        speaks = OpeningHoursUtils.getLocalSpeaks();
        mAdapter.setItems(speaks);
        mAdapter.setActiveSpeak(OpeningHoursUtils.getActiveSpeak());

        BackendApi.getInstance().getOpeningHoursSpeaks().enqueue(new Callback<Map<String, Speak>>() {
            @Override
            public void onResponse(Call<Map<String, Speak>> call, Response<Map<String, Speak>> response) {
                APIResponse.checkVersion(response, OpeningHoursSpeakActivity.this);
                if (response.isSuccessful()) {
                    try {
                        Map<String, Speak> speakMap = response.body();

                        if (speakMap != null && speakMap.size() != 0) {
                            // Read before putLastNumberOfSpeaks overwrites it, so this is the
                            // count from the previous load. If it was 0 and the server now returns
                            // 2 speaks, the first of them is made active; the next load sees 2 and
                            // skips this.
                            int sizeLocal = OpeningHoursUtils.getLastNumberOfSpeaks();
                            speaks = new ArrayList<>(speakMap.values());
                            OpeningHoursUtils.saveLocalSpeaks(speaks);
                            mAdapter.setItems(speaks);

                            if (sizeLocal == 0) {
                                activateSpeak(speaks.get(0).speakId);
                            }

                            OpeningHoursUtils.putLastNumberOfSpeaks(speakMap.size());
                        } else {
                            // A null or empty body means the server has no speaks, so the list,
                            // the cache and the stored count are all cleared.
                            speaks.clear();
                            OpeningHoursUtils.saveLocalSpeaks(speaks);
                            mAdapter.setItems(speaks);
                            OpeningHoursUtils.putLastNumberOfSpeaks(0);
                        }

                        // Applied again after setItems so the active marker matches the current
                        // stored value.
                        mAdapter.setActiveSpeak(OpeningHoursUtils.getActiveSpeak());

                    } catch (Exception e) {
                        // NO-OP
                    }
                } else {
                    APIResponse.handleStatusCodes(OpeningHoursSpeakActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<Map<String, Speak>> call, Throwable t) {
                // On a network failure the cached list shown earlier stays on screen.
                AppUtils.log(this, t.getMessage());
                NoConnectionBarHelper.showNoConnectionBar(OpeningHoursSpeakActivity.this);
            }
        });
    }


    private void addListeners() {
        recordRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpeningHoursSpeakActivity.this, RecordVoiceMessageActivity.class);
                // The type extra tells the recorder which kind of message it is recording.
                intent.putExtra("type", RecordVoiceMessageActivity.TYPE_CLOSED_SPEAK);
                startActivity(intent);
            }
        });
    }

    /**
     * Marks the row as downloading and starts the fetch; playback then starts from the ready
     * broadcast or onDownloadSpeakComplete.
     */
    private void downloadSpeak(String speakId) {
        this.speakId = speakId;
        // Mark the speak as downloading
        mAdapter.setDownloadingId(speakId);
        mAdapter.notifyDataSetChanged();

        // The serial executor runs tasks one at a time, so quick taps queue downloads instead of
        // overlapping writes to the shared cache file.
        new DownloadCurrentSpeak(this, "current_closed_speak_message", this.speakId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void stopMediaPlayback() {
        stopPlayback();
    }

    @Override
    public void startMediaPlayback() {
        startPlayback();
    }

    /**
     * Works as a toggle: if the player is already running it stops, otherwise the freshly
     * downloaded file is played.
     */
    @Override
    public void onDownloadSpeakComplete() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                stopPlayback();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * Clears the downloading marker, keeps the screen on, asks for transient focus that lets other
     * audio duck, then reloads the cache file and plays it. The reset comes first because a player
     * can only take a new data source from the idle state. playingId and the app-wide id are set
     * only after start succeeds; on failure a toast is shown and no id is set.
     */
    private void startPlayback() {

        mAdapter.setDownloadingId("");

        AppUtils.log(this, "startPlayback()");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        // Start playback
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(new FileInputStream(mTempFile).getFD());
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            playingId = speakId;
            BaseApplication.setCurrentlyPlayingId(speakId);
            // The adapter gets the clip length in milliseconds, as MediaPlayer reports it.
            mAdapter.setCurrentlyPlayingDuration(mMediaPlayer.getDuration());
            mAdapter.notifyDataSetChanged();

            // When the clip ends, stopPlayback clears playingId so the row returns to its idle
            // look.
            mMediaPlayer.setOnCompletionListener(mp -> stopPlayback());
        } catch (Exception e) {
            Crashlytics.logException(e);
            Toast.makeText(this, R.string.error_something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Undoes what startPlayback set up. stop throws if the player was never started or is null;
     * that is logged, and the state below is cleared anyway.
     */
    private void stopPlayback() {
        AppUtils.log(this, "stopPlayback()");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        try {
            mMediaPlayer.stop();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Cleared in both places so this screen and the app-wide record agree that nothing is
        // playing.
        playingId = null;
        BaseApplication.setCurrentlyPlayingId("");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Confirms before deleting; only the yes button goes on to deleteSpeak.
     */
    private void deleteWarningDialog(Speak speak) {
        final RoundedDialog roundedDialog = new RoundedDialog(this);
        roundedDialog.setTitle(R.string.delete)
                .setMessage(String.format(Locale.getDefault(), getString(R.string.oh_speak_delete_comment), speak.speakName))
                .setPartMessageBold(speak.speakName.length(), 1)
                .setNeutralButton(getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        roundedDialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSpeak(speak);
                    }
                });
        roundedDialog.show();
        roundedDialog.setTransparentBackground(true);
    }

    /**
     * Removes the speak from the screen at once and saves the cache only once the server agrees.
     * On failure the speak is added back at the end of the list, so deleting B from A, B, C and
     * failing leaves A, C, B.
     */
    private void deleteSpeak(Speak speak) {
        if (speaks != null) {
            speaks.remove(speak);
            mAdapter.setItems(speaks);
        }

        BackendApi.getInstance().deleteOpeningHoursSpeaks(speak.speakId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, OpeningHoursSpeakActivity.this);
                if (response.isSuccessful()) {
                    OpeningHoursUtils.saveLocalSpeaks(speaks);
                    // The stored count is lowered by one rather than set from the list size, so a
                    // later load compares against it correctly.
                    OpeningHoursUtils.putLastNumberOfSpeaks(OpeningHoursUtils.getLastNumberOfSpeaks() - 1);
                } else {
                    speaks.add(speak);
                    mAdapter.setItems(speaks);
                    APIResponse.handleStatusCodes(OpeningHoursSpeakActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                speaks.add(speak);
                mAdapter.setItems(speaks);
                NoConnectionBarHelper.showNoConnectionBar(OpeningHoursSpeakActivity.this);
                AppUtils.log(this, t.getMessage());
            }
        });
    }

    /**
     * Switches the active speak on screen and in local storage at once, then sends it with the
     * stored enabled flag. A rejected or failed call restores the id read before the change. An
     * empty id is sent when the user deactivates.
     */
    private void activateSpeak(String speakId) {

        String oldActiveSpeak = OpeningHoursUtils.getActiveSpeak();
        mAdapter.setActiveSpeak(speakId);
        OpeningHoursUtils.setActiveSpeak(speakId);
        boolean isEnabled = OpeningHoursUtils.getFeatureSettings();

        BackendApi.getInstance().setOpeningHoursSettings(new OpeningHoursSettings(isEnabled, speakId)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, OpeningHoursSpeakActivity.this);

                if (!response.isSuccessful()) {
                    mAdapter.setActiveSpeak(oldActiveSpeak);
                    OpeningHoursUtils.setActiveSpeak(oldActiveSpeak);
                    APIResponse.handleStatusCodes(OpeningHoursSpeakActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mAdapter.setActiveSpeak(oldActiveSpeak);
                OpeningHoursUtils.setActiveSpeak(oldActiveSpeak);
                NoConnectionBarHelper.showNoConnectionBar(OpeningHoursSpeakActivity.this);
                AppUtils.log(this, t.getMessage());
            }
        });
    }

    /**
     * previousName is kept before the change so either failure path can put the old name back at
     * the same position.
     */
    private void renameSpeak(Speak speak, String speakName, int position) {
        String previousName = speak.speakName;

        speaks.get(position).speakName = speakName;
        mAdapter.notifyDataSetChanged();

        BackendApi.getInstance().renameSpeak(speak, speak.speakId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        APIResponse.checkVersion(response, OpeningHoursSpeakActivity.this);
                        if (!response.isSuccessful()) {
                            speaks.get(position).speakName = previousName;
                            mAdapter.notifyDataSetChanged();
                            APIResponse.handleStatusCodes(OpeningHoursSpeakActivity.this, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        speaks.get(position).speakName = previousName;
                        mAdapter.notifyDataSetChanged();
                        NoConnectionBarHelper.showNoConnectionBar(OpeningHoursSpeakActivity.this);
                        AppUtils.log(this, t.getMessage());
                    }
                });
    }

    /**
     * The dialog is kept in a field so the positive button can read the typed name.
     */
    private void startRenameDialog(Speak speak, int position) {
        renameDialog = new RenameDialog(this)
                .setTitle(R.string.rename)
                .setText(speak.speakName)
                .setNeutralButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO-OP
                    }
                })
                .setPositiveButton(getString(R.string.rename), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String newName = renameDialog.getName();
                        // A name that matches the old one ignoring case, such as Holiday to
                        // holiday, or an empty name sends no request.
                        if (newName.equalsIgnoreCase(speak.speakName) || newName.equalsIgnoreCase("")) {
                            return; // NO-OP
                        }

                        renameSpeak(speak, newName, position);
                    }
                });
        renameDialog.show();
        renameDialog.setTransparentBackground(true);
        renameDialog.setFieldInFocus();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.closed_speak_activity_layout;
    }

    @Override
    public void recyclerMoreViewListClicked(View v, int position, Object item) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.opening_hours_speak_menu);

        Speak speak = (Speak) item;

        // Ids are compared ignoring case; the active row offers deactivate, every other row offers
        // activate.
        if (OpeningHoursUtils.getActiveSpeak().equalsIgnoreCase(speak.speakId)) {
            popup.getMenu().findItem(R.id.activate).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.deactivate).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.activate) {
                    activateSpeak(speak.speakId);
                } else if (itemId == R.id.deactivate) {
                    // An empty id turns off the active speak without choosing another.
                    activateSpeak("");
                } else if (itemId == R.id.delete) {
                    deleteWarningDialog(speak);
                } else if (itemId == R.id.rename) {
                    startRenameDialog(speak, position);
                }
                // Returns false, so the click is not marked as consumed.
                return false;
            }
        });

        popup.show();
    }

    @Override
    public void recyclerViewListClicked(View v, int position, Object item) {
        Speak speak = (Speak) item;

        if (playingId != null) {
            if (speak.speakId.equalsIgnoreCase(playingId)) {
                stopPlayback();
            } else {
                stopPlayback();
                downloadSpeak(speak.speakId);
            }
        } else {
            downloadSpeak(speak.speakId);
        }
    }
}
