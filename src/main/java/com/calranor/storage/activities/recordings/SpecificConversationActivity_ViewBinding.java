/*
 * Finds and assigns the activity's content and background views, and clears them again on unbind.
 * The one-argument constructor searches the window's decor view. Both views are required, so a
 * layout missing either one fails during binding rather than later. unbind may run only once: a
 * second call throws, because the first call already cleared the target.
 */
package com.calranor.storage.activities.recordings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class SpecificConversationActivity_ViewBinding implements Unbinder {
  private SpecificConversationActivity target;

  @UiThread
  public SpecificConversationActivity_ViewBinding(SpecificConversationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpecificConversationActivity_ViewBinding(SpecificConversationActivity target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'content'", LinearLayout.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecificConversationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.background = null;
  }
}
