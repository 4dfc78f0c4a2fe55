package com.calranor.tablet.switchboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

/**
 * Connects the contacts fragment's four annotated fields to views found by id, and clears them
 * again on unbind. The recycler and the search field are fetched with their types checked, while
 * the two button layouts are taken as plain views.
 */
public class TabletSwitchboardContactsFragment_ViewBinding implements Unbinder {
  private TabletSwitchboardContactsFragment target;

  @UiThread
  public TabletSwitchboardContactsFragment_ViewBinding(
      TabletSwitchboardContactsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.people_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.switchboard_search_edittext, "field 'mSearchView'", EditText.class);
    // A missing id fails here at bind time, rather than leaving a null field.
    target.mSearchDeleteButton = Utils.findRequiredView(source, R.id.switchboard_search_delete_layout, "field 'mSearchDeleteButton'");
    target.mNumpadButton = Utils.findRequiredView(source, R.id.switchboard_search_numpad_layout, "field 'mNumpadButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TabletSwitchboardContactsFragment target = this.target;
    // Unbinding works only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields lets the fragment's view be released after onDestroyView calls unbind.
    target.mRecyclerView = null;
    target.mSearchView = null;
    target.mSearchDeleteButton = null;
    target.mNumpadButton = null;
  }
}
