/*
 * Connects the message row's views to the fields of a VoicemailMessageAdapter.MessageViewHolder,
 * and unbind disconnects them again. The constructor looks up each view by id in the row, and
 * unbind nulls the same fields so the holder stops referencing the views. The parent binding
 * covers the inherited holder fields on both paths.
 */
package com.calranor.bulkactions;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class VoicemailMessageAdapter$MessageViewHolder_ViewBinding extends BulkActionAdapter$BulkActionViewHolder_ViewBinding {
  private VoicemailMessageAdapter.MessageViewHolder target;

  @UiThread
  public VoicemailMessageAdapter$MessageViewHolder_ViewBinding(
      VoicemailMessageAdapter.MessageViewHolder target, View source) {
    // The parent binding runs first, so the inherited fields are set before this row's own fields.
    super(target, source);

    this.target = target;

    // Each lookup throws an exception naming the field if its id is missing or the view has
    // another type, so the row layout and these ids must stay in step.
    target.messageLayout = Utils.findRequiredViewAsType(source, R.id.message_layout, "field 'messageLayout'", RelativeLayout.class);
    target.messageLockedIcon = Utils.findRequiredViewAsType(source, R.id.message_locked, "field 'messageLockedIcon'", ImageView.class);
    target.contextMenuButton = Utils.findRequiredViewAsType(source, R.id.message_context_menu, "field 'contextMenuButton'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.message_title, "field 'title'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.message_time, "field 'timeTextView'", TextView.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.message_play_pause_button, "field 'playPauseButton'", ImageView.class);
    target.voicemailProgressSeekBar = Utils.findRequiredViewAsType(source, R.id.messageSeekBar, "field 'voicemailProgressSeekBar'", SeekBar.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.delete_option_icon, "field 'deleteButton'", ImageView.class);
    target.updateButton = Utils.findRequiredViewAsType(source, R.id.update_option_icon, "field 'updateButton'", ImageView.class);
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_option_icon, "field 'shareButton'", ImageView.class);
    target.deleteButtonLayout = Utils.findRequiredViewAsType(source, R.id.delete_option_layout, "field 'deleteButtonLayout'", RelativeLayout.class);
    target.updateButtonLayout = Utils.findRequiredViewAsType(source, R.id.update_option_layout, "field 'updateButtonLayout'", RelativeLayout.class);
    target.shareButtonLayout = Utils.findRequiredViewAsType(source, R.id.share_option_layout, "field 'shareButtonLayout'", RelativeLayout.class);
    // onBindViewHolder shows this spinner in place of the play button while the audio is
    // preparing.
    target.progressBarLoadingVoicemail = Utils.findRequiredViewAsType(source, R.id.progressBarLoadingVoicemail, "field 'progressBarLoadingVoicemail'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    VoicemailMessageAdapter.MessageViewHolder target = this.target;
    // Nulling target before the fields are cleared makes a repeated unbind throw rather than run
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageLayout = null;
    target.messageLockedIcon = null;
    target.contextMenuButton = null;
    target.title = null;
    target.timeTextView = null;
    target.playPauseButton = null;
    target.voicemailProgressSeekBar = null;
    target.deleteButton = null;
    target.updateButton = null;
    target.shareButton = null;
    target.deleteButtonLayout = null;
    target.updateButtonLayout = null;
    target.shareButtonLayout = null;
    target.progressBarLoadingVoicemail = null;

    // The parent unbind runs last, the reverse of the order in the constructor.
    super.unbind();
  }
}
