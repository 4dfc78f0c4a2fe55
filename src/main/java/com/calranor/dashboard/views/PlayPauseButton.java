/*
 * Image button whose "off" icon is the pause graphic and "on" icon the play graphic; both
 * constructors start it showing pause without animation.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.util.AttributeSet;

import com.calranor.vvm.R;

public class PlayPauseButton extends AnimatedButton {

    public PlayPauseButton(Context context) {
        super(context);
        showPauseButton(false);
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showPauseButton(false);
    }

    @Override
    protected int getOffDrawable() {
        return R.drawable.ic_vector_pause;
    }

    @Override
    protected int getOnDrawable() {
        return R.drawable.ic_vector_play_recording;
    }

    /**
     * checked is set before any image change; with animate true the change is left to the
     * inherited toggle(), otherwise offDrawable is set directly.
     */
    public void showPauseButton(boolean animate) {
        checked = true;
        if (animate) {
            toggle();
        } else {
            setImageResource(offDrawable);
        }
    }

    public void showPlayButton(boolean animate) {
        checked = false;
        if (animate) {
            toggle();
        } else {
            setImageResource(onDrawable);
        }
    }
}
