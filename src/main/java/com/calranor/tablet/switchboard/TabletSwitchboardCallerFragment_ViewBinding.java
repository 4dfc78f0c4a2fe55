/*
 * Connects the caller fragment's four annotated fields to views found by id in the inflated
 * layout, and clears them again on unbind. The constructor fills the fields, and unbind sets them
 * back to null.
 */
package com.calranor.tablet.switchboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class TabletSwitchboardCallerFragment_ViewBinding implements Unbinder {
  private TabletSwitchboardCallerFragment target;

  @UiThread
  public TabletSwitchboardCallerFragment_ViewBinding(TabletSwitchboardCallerFragment target,
      View source) {
    this.target = target;

    // A required lookup fails at bind time if the layout lacks the id or the view has a different
    // type, rather than leaving a null field.
    target.mCallerItemTitle = Utils.findRequiredViewAsType(source, R.id.caller_item_title, "field 'mCallerItemTitle'", TextView.class);
    target.mCallerItemSubtitle = Utils.findRequiredViewAsType(source, R.id.caller_item_subtitle, "field 'mCallerItemSubtitle'", TextView.class);
    target.mCallerItemTime = Utils.findRequiredViewAsType(source, R.id.caller_item_time, "field 'mCallerItemTime'", TextView.class);
    target.mCallerItemHangup = Utils.findRequiredViewAsType(source, R.id.caller_item_hangup, "field 'mCallerItemHangup'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabletSwitchboardCallerFragment target = this.target;
    // Unbinding works only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields null, the caller fragment's loader callback can see that its view is gone
    // and skip its updates.
    target.mCallerItemTitle = null;
    target.mCallerItemSubtitle = null;
    target.mCallerItemTime = null;
    target.mCallerItemHangup = null;
  }
}
