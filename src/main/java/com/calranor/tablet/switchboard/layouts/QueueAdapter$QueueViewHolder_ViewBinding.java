/*
 * Resolves the five views of a queue row by ID and assigns them to the holder's fields. The last
 * one is an ImageView and the rest are TextViews. unbind clears the fields again so the holder
 * stops referencing them.
 */
package com.calranor.tablet.switchboard.layouts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class QueueAdapter$QueueViewHolder_ViewBinding implements Unbinder {
  private QueueAdapter.QueueViewHolder target;

  @UiThread
  public QueueAdapter$QueueViewHolder_ViewBinding(QueueAdapter.QueueViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if its ID is missing from the row layout or the view has a different
    // class. The quoted name identifies the field in that message.
    target.positionLabel = Utils.findRequiredViewAsType(source, R.id.queue_item_position, "field 'positionLabel'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.queue_item_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.queue_item_subtitle, "field 'subtitle'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.queue_item_time, "field 'time'", TextView.class);
    target.lookupLabel = Utils.findRequiredViewAsType(source, R.id.queue_item_118_label, "field 'lookupLabel'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target first means a repeated unbind hits the IllegalStateException instead of
    // clearing fields again.
    QueueAdapter.QueueViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.positionLabel = null;
    target.title = null;
    target.subtitle = null;
    target.time = null;
    target.lookupLabel = null;
  }
}
