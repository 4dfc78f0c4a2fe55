/*
 * Connects the fragment's view fields to views in its inflated layout and later clears them. The
 * constructor looks up each view by id and assigns it to the matching field, failing if a required
 * view is missing or has another type. unbind sets every one of those fields back to null and can
 * run only once per binding.
 */
package com.calranor.storage.activities.recordings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class ConversationsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only until unbind; null here means the bindings are already cleared.
   */
  private ConversationsFragment target;

  @UiThread
  public ConversationsFragment_ViewBinding(ConversationsFragment target, View source) {
    this.target = target;

    // The quoted field description goes into the error message if the view cannot be found or
    // cast.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.conversations_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mSearchRoot = Utils.findRequiredViewAsType(source, R.id.searchRoot, "field 'mSearchRoot'", LinearLayout.class);
    target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.searchIcon, "field 'mSearchIcon'", ImageView.class);
    target.mSearchText = Utils.findRequiredViewAsType(source, R.id.searchText, "field 'mSearchText'", EditText.class);
    // settingsRoot is declared as a plain View, so it is looked up without a type check.
    target.settingsRoot = Utils.findRequiredView(source, R.id.conversationsSettingsRoot, "field 'settingsRoot'");
    target.onOffText = Utils.findRequiredViewAsType(source, R.id.on_off_text, "field 'onOffText'", TextView.class);
    target.onOffSwitch = Utils.findRequiredViewAsType(source, R.id.on_off_switch, "field 'onOffSwitch'", SwitchCompat.class);
    target.mEmptyState = Utils.findRequiredViewAsType(source, R.id.emptyState, "field 'mEmptyState'", LinearLayout.class);
    target.mEmptyIcon = Utils.findRequiredViewAsType(source, R.id.esIcon, "field 'mEmptyIcon'", ImageView.class);
    target.mEsText = Utils.findRequiredViewAsType(source, R.id.esText, "field 'mEsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the check above rejects any later call.
    this.target = null;

    target.recyclerView = null;
    target.mSwipeLayout = null;
    target.mSearchRoot = null;
    target.mSearchIcon = null;
    target.mSearchText = null;
    target.settingsRoot = null;
    target.onOffText = null;
    target.onOffSwitch = null;
    target.mEmptyState = null;
    target.mEmptyIcon = null;
    target.mEsText = null;
  }
}
