/*
 * Puts the header title TextView into a VoicemailMessageAdapter.HeaderItemViewHolder, and unbind
 * clears it again. The parent binding sets the inherited fields first and clears them last.
 */
package com.calranor.bulkactions;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class VoicemailMessageAdapter$HeaderItemViewHolder_ViewBinding extends BulkActionAdapter$BulkActionViewHolder_ViewBinding {
  private VoicemailMessageAdapter.HeaderItemViewHolder target;

  @UiThread
  public VoicemailMessageAdapter$HeaderItemViewHolder_ViewBinding(
      VoicemailMessageAdapter.HeaderItemViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.titleHeader = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'titleHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    VoicemailMessageAdapter.HeaderItemViewHolder target = this.target;
    // Clearing target on the first call makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleHeader = null;

    super.unbind();
  }
}
