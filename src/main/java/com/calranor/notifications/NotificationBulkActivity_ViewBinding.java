/*
 * ButterKnife view binding for NotificationBulkActivity. The one-argument constructor binds
 * against the window's decor view. The two-argument one sets content from R.id.content_frame and
 * throws if that view is missing or is not a LinearLayout. unbind clears the field.
 */
package com.calranor.notifications;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class NotificationBulkActivity_ViewBinding implements Unbinder {
  private NotificationBulkActivity target;

  @UiThread
  public NotificationBulkActivity_ViewBinding(NotificationBulkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationBulkActivity_ViewBinding(NotificationBulkActivity target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'content'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationBulkActivity target = this.target;
    // Each binding unbinds at most once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
  }
}
