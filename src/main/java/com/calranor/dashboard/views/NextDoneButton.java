/*
 * A white AnimatedButton that switches between a next state and a done state, either instantly or
 * animated. The animated branches set checked to the opposite of the value their instant branch
 * ends with and then call toggle from AnimatedButton. Both constructors start in the next state
 * without animation.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.calranor.vvm.R;

public class NextDoneButton extends AnimatedButton {

    public NextDoneButton(Context context, AttributeSet attrs) {
        super(context, attrs, ContextCompat.getColor(context, android.R.color.white));
        showNextButton(false);
    }

    public NextDoneButton(Context context) {
        super(context, ContextCompat.getColor(context, android.R.color.white));
        showNextButton(false);
    }

    public void showNextButton(boolean animation) {
        if (animation) {
            // The animated branch sets checked to true, the reverse of the instant branch's false,
            // and then calls toggle.
            checked = true;
            toggle();
        } else {
            checked = false;
            // The instant next image is ic_arrow_forward, not offDrawable. showDoneButton, by
            // contrast, uses onDrawable.
            setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_forward));
        }
    }

    public void showDoneButton(boolean animation) {
        if (animation) {
            checked = false;
            toggle();
        } else {
            checked = true;
            setImageResource(onDrawable);
        }
    }

    /**
     * The off and on resources are transition drawables: done_to_next for off and next_to_done for
     * on.
     */
    @Override
    protected int getOffDrawable() {
        return R.drawable.done_to_next;
    }

    @Override
    protected int getOnDrawable() {
        return R.drawable.next_to_done;
    }

}
