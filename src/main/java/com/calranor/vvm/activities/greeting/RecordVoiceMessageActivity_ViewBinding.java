/*
 * Binds the recording screen's views into fields of RecordVoiceMessageActivity and clears them
 * again. The constructor looks up each view by id under a root view and assigns it to the
 * activity. unbind detaches the activity and nulls every field, and it may be called only once.
 */
package com.calranor.vvm.activities.greeting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class RecordVoiceMessageActivity_ViewBinding implements Unbinder {
  private RecordVoiceMessageActivity target;

  @UiThread
  public RecordVoiceMessageActivity_ViewBinding(RecordVoiceMessageActivity target) {
    // With no root view given, the window's decor view is searched, so any view in the activity's
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordVoiceMessageActivity_ViewBinding(RecordVoiceMessageActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view is not of
    // the given class, so layout changes must keep these ids and types.
    target.mFabPlay = Utils.findRequiredViewAsType(source, R.id.fab_play, "field 'mFabPlay'", ImageView.class);
    target.mFabRecord = Utils.findRequiredViewAsType(source, R.id.fab_record, "field 'mFabRecord'", ImageView.class);
    target.mFabSave = Utils.findRequiredViewAsType(source, R.id.fab_save, "field 'mFabSave'", ImageView.class);
    target.mPlayLabel = Utils.findRequiredViewAsType(source, R.id.play_label, "field 'mPlayLabel'", TextView.class);
    target.mRecordLabel = Utils.findRequiredViewAsType(source, R.id.record_label, "field 'mRecordLabel'", TextView.class);
    target.mSaveLabel = Utils.findRequiredViewAsType(source, R.id.save_label, "field 'mSaveLabel'", TextView.class);
    target.mGreetingText = Utils.findRequiredViewAsType(source, R.id.record_greeting_text, "field 'mGreetingText'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The reveal view is kept as a plain View, so no type check is made.
    target.mRevealView = Utils.findRequiredView(source, R.id.reveal_view, "field 'mRevealView'");
    target.mProgressBarPlay = Utils.findRequiredViewAsType(source, R.id.progressBarPlay, "field 'mProgressBarPlay'", ProgressBar.class);
    target.mProgressBarSave = Utils.findRequiredViewAsType(source, R.id.progressBarSave, "field 'mProgressBarSave'", ProgressBar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mHomeAsUpIcon = Utils.findRequiredViewAsType(source, R.id.homeAsUpIcon, "field 'mHomeAsUpIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordVoiceMessageActivity target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.mFabPlay = null;
    target.mFabRecord = null;
    target.mFabSave = null;
    target.mPlayLabel = null;
    target.mRecordLabel = null;
    target.mSaveLabel = null;
    target.mGreetingText = null;
    target.mToolbar = null;
    target.mRevealView = null;
    target.mProgressBarPlay = null;
    target.mProgressBarSave = null;
    target.mToolbarTitle = null;
    target.mHomeAsUpIcon = null;
  }
}
