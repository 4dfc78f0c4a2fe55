/*
 * Finds the fragment's list view and add-number button in the inflated view and assigns them to
 * its fields; unbind sets those fields back to null. Each instance can unbind only once.
 */
package com.calranor.vvm.activities.select_number;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class SelectNumberFragment_ViewBinding implements Unbinder {
  private SelectNumberFragment target;

  @UiThread
  public SelectNumberFragment_ViewBinding(SelectNumberFragment target, View source) {
    this.target = target;

    // A missing view, or one of the wrong type, fails with an exception that names the field.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.mAddNewNumberButton = Utils.findRequiredViewAsType(source, R.id.add_new_number, "field 'mAddNewNumberButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectNumberFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mAddNewNumberButton = null;
  }
}
