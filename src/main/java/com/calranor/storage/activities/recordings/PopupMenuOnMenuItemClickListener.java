/*
 * Handles one popup menu's actions for a single audio file at a fixed list position. Share and
 * delete are reported to the item listener, and lock toggles the recording's locked state through
 * RecordingManager. Show profile opens the profile screen for the sender's number. Delete removes
 * the row at once, then asks the backend to delete the recording and announces the outcome with a
 * local broadcast carrying the recording id.
 */
package com.calranor.storage.activities.recordings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.calranor.dashboard.activities.profile.ShowProfileActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.managers.RecordingManager;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.interfaces.AudioFile;
import com.calranor.vvm.interfaces.ItemClickedListener;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupMenuOnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    private final Context mContext;
    private final Fragment mFragment;
    private final AudioFile mAudioFile;
    private final ItemClickedListener mListener;
    private final int mPosition;

    public PopupMenuOnMenuItemClickListener(Context context, Fragment fragment, AudioFile audioFile, int position, ItemClickedListener listener) {
        // Falls back to the application context when no context is given.
        if (context != null) mContext = context;
        else mContext = BaseApplication.getContext();
        mFragment = fragment;
        mAudioFile = audioFile;
        mListener = listener;
        mPosition = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                mListener.onShareClicked(mPosition, mAudioFile);
                break;
            case R.id.lock:
                // Requests the opposite of the current lock state; only a network failure reaches
                // the user, since the other two callbacks do nothing.
                boolean shouldLock = !mAudioFile.isLocked();
                RecordingManager.getInstance(mContext).updateRecording(mAudioFile, shouldLock, new RecordingManager.LockRecordingListener() {
                    @Override public void onSuccessfulLock(AudioFile audioFile) {}

                    @Override public void onUnsuccessfulLock(AudioFile audioFile) {}

                    @Override public void onFailure() {
                        NoConnectionBarHelper.showNoConnectionBar(mFragment.getActivity());
                    }
                });
                break;
            case R.id.show_profile:
                Intent intent = new Intent(mContext, ShowProfileActivity.class);
                // The profile screen receives the sender's number with its country code under the
                // "number" extra.
                intent.putExtra("number", mAudioFile.getFromNumber().getNumberWithCountryCode());
                mContext.startActivity(intent);
                break;
            case R.id.delete:
                // The row is removed before the server answers; a later "recordingDeleteFailed"
                // broadcast is how receivers learn that the deletion did not happen.
                mListener.onItemRemoved(mPosition);
                deleteRecording(mContext, mAudioFile);
                break;
        }
        // Returns true for every item id, so the click counts as handled even for ids not listed
        // here.
        return true;
    }

    private void deleteRecording(Context context, AudioFile audioFile) {
        Call<ResponseBody> call = BackendApi.getInstance().deleteRecording(audioFile.getId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The version check runs on every response, successful or not.
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) {
                    deleteRecordingFinished(context, audioFile, true);
                } else {
                    // The failure broadcast is sent before the status code is handled.
                    deleteRecordingFinished(context, audioFile, false);
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                deleteRecordingFinished(context, audioFile, false);
                AppUtils.log(this, t.getMessage());
                NoConnectionBarHelper.showNoConnectionBar(mFragment.getActivity());
            }
        });
    }

    /**
     * Sends "recordingDeleted" or "recordingDeleteFailed" with the recording's id, so receivers
     * can match the broadcast to the right row.
     */
    private void deleteRecordingFinished(Context context, AudioFile audioFile, boolean success) {
        Intent intent;
        if (!success) {
            intent = new Intent("recordingDeleteFailed");
        } else {
            intent = new Intent("recordingDeleted");
        }
        intent.putExtra("recordingId", audioFile.getId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
