/*
 * Wires the banner views of AudioOutputFragment for ButterKnife, which finds this class by its
 * name when ButterKnife.bind runs in onCreateView. The constructor looks each view up by id in the
 * inflated layout and assigns it to the matching fragment field, and unbind sets all of them back
 * to null. Construction and unbind pair up: one binding, then at most one unbind.
 */
package com.calranor.vvm.output;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class AudioOutputFragment_ViewBinding implements Unbinder {
  private AudioOutputFragment target;

  @UiThread
  public AudioOutputFragment_ViewBinding(AudioOutputFragment target, View source) {
    this.target = target;

    target.closeButton = Utils.findRequiredViewAsType(source, R.id.output_banner_top_close, "field 'closeButton'", ImageView.class);
    target.currentOutputText = Utils.findRequiredViewAsType(source, R.id.output_banner_top_text, "field 'currentOutputText'", TextView.class);
    target.currentOutputIcon = Utils.findRequiredViewAsType(source, R.id.output_banner_top_icon, "field 'currentOutputIcon'", ImageView.class);
    target.volumeBar = Utils.findRequiredViewAsType(source, R.id.output_banner_seekbar, "field 'volumeBar'", SeekBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.output_banner_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.outputBannerLayout = Utils.findRequiredView(source, R.id.output_banner_layout, "field 'outputBannerLayout'");
    target.topLayout = Utils.findRequiredView(source, R.id.output_banner_top_layout, "field 'topLayout'");
    target.bottomLayout = Utils.findRequiredView(source, R.id.output_banner_bottom_layout, "field 'bottomLayout'");
    target.dimBackground = Utils.findRequiredView(source, R.id.output_banner_dim_background, "field 'dimBackground'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioOutputFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running again;
    // AudioOutputFragment calls it from onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.currentOutputText = null;
    target.currentOutputIcon = null;
    target.volumeBar = null;
    target.recyclerView = null;
    target.outputBannerLayout = null;
    target.topLayout = null;
    target.bottomLayout = null;
    target.dimBackground = null;
  }
}
