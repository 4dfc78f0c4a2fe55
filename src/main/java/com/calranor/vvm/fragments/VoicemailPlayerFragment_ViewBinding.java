/*
 * Binds the fragment's views for ButterKnife. The constructor looks up each view by id in the
 * inflated layout and assigns it to the matching fragment field. unbind sets all of those fields
 * back to null and can run only once per binding.
 */
package com.calranor.vvm.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.dashboard.views.PlayPauseButton;
import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class VoicemailPlayerFragment_ViewBinding implements Unbinder
{
    /**
     * Holds the fragment until unbind, and null marks that the bindings were cleared.
     */
    private VoicemailPlayerFragment target;

    @UiThread
    public VoicemailPlayerFragment_ViewBinding(VoicemailPlayerFragment target, View source)
    {
        this.target = target;

        // A required lookup throws if the id is missing from the layout or the view has the wrong
        // type, and the error message carries the field description. The layout must therefore
        // contain every id listed here.
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
        target.mContactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'mContactName'", TextView.class);
        target.mDateTime = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'mDateTime'", TextView.class);
        target.mContactImage = Utils.findRequiredViewAsType(source, R.id.contact_image, "field 'mContactImage'", CircleImageView.class);
        target.mPausePlayButton = Utils.findRequiredViewAsType(source, R.id.pause_play_button, "field 'mPausePlayButton'", PlayPauseButton.class);
        target.mInitial = Utils.findRequiredViewAsType(source, R.id.initial, "field 'mInitial'", TextView.class);
        target.mPlayerArea = Utils.findRequiredView(source, R.id.audio_player_area, "field 'mPlayerArea'");
        target.mPlayerLoading = Utils.findRequiredViewAsType(source, R.id.player_loading, "field 'mPlayerLoading'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        VoicemailPlayerFragment target = this.target;
        // A second unbind throws. The fragment calls unbind once from onDestroyView for each bind
        // in onCreateView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these are nulled, the fragment's null checks in hideLoading, onAnimationEnd and
        // hidePlayer are what keep late calls from failing.
        target.mSeekBar = null;
        target.mContactName = null;
        target.mDateTime = null;
        target.mContactImage = null;
        target.mPausePlayButton = null;
        target.mInitial = null;
        target.mPlayerArea = null;
        target.mPlayerLoading = null;
    }
}
