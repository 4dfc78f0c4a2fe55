/*
 * The one-argument constructor uses the activity's decor view as the search root, so the layout
 * must already be in the window. The two-argument constructor accepts any root view.
 */
package com.calranor.queue;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

/**
 * Binds the queue row, its switch and its description by id and clears them again on unbind.
 */
public class QueueActivity_ViewBinding implements Unbinder {
  private QueueActivity target;

  @UiThread
  public QueueActivity_ViewBinding(QueueActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QueueActivity_ViewBinding(QueueActivity target, View source) {
    this.target = target;

    // The row is bound as a plain View, while the switch must be a SwitchCompat and the
    // description a TextView. Otherwise the lookup throws and names the field.
    target.queueLayout = Utils.findRequiredView(source, R.id.show_queue, "field 'queueLayout'");
    target.queueSwitch = Utils.findRequiredViewAsType(source, R.id.queue_switch, "field 'queueSwitch'", SwitchCompat.class);
    target.queueDescription = Utils.findRequiredViewAsType(source, R.id.queue_description, "field 'queueDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QueueActivity target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.queueLayout = null;
    target.queueSwitch = null;
    target.queueDescription = null;
  }
}
