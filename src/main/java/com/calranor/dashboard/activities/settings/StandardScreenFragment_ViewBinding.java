/*
 * Stores the fragment's ListView, found by id in the given view, and clears the field on unbind.
 * There is no one-argument form, so the caller must pass the fragment's inflated view.
 */
package com.calranor.dashboard.activities.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

/**
 * Binds the annotated views of StandardScreenFragment and clears them again on unbind.
 */
public class StandardScreenFragment_ViewBinding implements Unbinder {
  private StandardScreenFragment target;

  @UiThread
  public StandardScreenFragment_ViewBinding(StandardScreenFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.standard_screen_listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StandardScreenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw.
    this.target = null;

    target.listView = null;
  }
}
