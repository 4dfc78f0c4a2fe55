/*
 * Assigns a row holder's views from the inflated row view, and clears them on unbind. Every lookup
 * is optional, so a view missing from the layout leaves its field null instead of failing. This
 * lets the same holder serve both the month header layout and the recording item layout.
 */
package com.calranor.storage.activities.recordings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.calranor.vvm.R;

public class SpecificConversationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SpecificConversationAdapter.ViewHolder target;

  @UiThread
  public SpecificConversationAdapter$ViewHolder_ViewBinding(SpecificConversationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findOptionalViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.duration = Utils.findOptionalViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.locked_button = Utils.findOptionalViewAsType(source, R.id.locked_button, "field 'locked_button'", ImageView.class);
    target.more_button = Utils.findOptionalViewAsType(source, R.id.more_button, "field 'more_button'", ImageButton.class);
    target.callType = Utils.findOptionalViewAsType(source, R.id.call_type, "field 'callType'", ImageView.class);
    // buttons is looked up as a plain View, with no type check, and stays null when the layout
    // lacks it.
    target.buttons = source.findViewById(R.id.buttons);
    target.titleLayout = Utils.findOptionalViewAsType(source, R.id.linearLayout, "field 'titleLayout'", LinearLayout.class);
    target.swipeRevealLayout = Utils.findOptionalViewAsType(source, R.id.swipe_reveal_layout, "field 'swipeRevealLayout'", SwipeRevealLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecificConversationAdapter.ViewHolder target = this.target;
    // The target reference is cleared on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field is nulled, so the holder keeps no views after unbinding.
    target.title = null;
    target.subtitle = null;
    target.duration = null;
    target.locked_button = null;
    target.more_button = null;
    target.callType = null;
    target.buttons = null;
    target.titleLayout = null;
    target.swipeRevealLayout = null;
  }
}
