/*
 * Binds the activity's content and background fields to the content_frame and background views of
 * its decor view, or of a given root. unbind nulls both fields, and a second unbind throws
 * IllegalStateException.
 */
package com.calranor.bulkactions.threadedvoicemail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class BulkActionActivity_ViewBinding implements Unbinder {
  private BulkActionActivity target;

  @UiThread
  public BulkActionActivity_ViewBinding(BulkActionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BulkActionActivity_ViewBinding(BulkActionActivity target, View source) {
    this.target = target;

    // Both lookups are required, so a layout missing either id throws instead of leaving the field
    // null.
    target.content = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'content'", LinearLayout.class);
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BulkActionActivity target = this.target;
    // Clearing target first makes a repeated unbind fail rather than silently run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.background = null;
  }
}
