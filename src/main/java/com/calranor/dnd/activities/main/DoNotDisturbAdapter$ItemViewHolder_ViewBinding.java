/*
 * Assigns the six view fields of DoNotDisturbAdapter.ItemViewHolder and clears them again. The
 * optional lookups leave a field null when its id is absent, which lets one holder class serve
 * both the header layout and the row layout; ItemViewHolder checks more_button and root for null
 * before using them. unbind can run only once per binding, because the second call finds target
 * already null and throws.
 */
package com.calranor.dnd.activities.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class DoNotDisturbAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private DoNotDisturbAdapter.ItemViewHolder target;

  @UiThread
  public DoNotDisturbAdapter$ItemViewHolder_ViewBinding(DoNotDisturbAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.date = Utils.findOptionalViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.month = Utils.findOptionalViewAsType(source, R.id.month, "field 'month'", TextView.class);
    target.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subTitle = Utils.findOptionalViewAsType(source, R.id.subTitle, "field 'subTitle'", TextView.class);
    target.more_button = Utils.findOptionalViewAsType(source, R.id.more_button, "field 'more_button'", ImageView.class);
    // The field named root is looked up by the eventRel id.
    target.root = Utils.findOptionalViewAsType(source, R.id.eventRel, "field 'root'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DoNotDisturbAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.month = null;
    target.title = null;
    target.subTitle = null;
    target.more_button = null;
    target.root = null;
  }
}
