/*
 * An AnimatedButton that switches between a next icon and a finish icon, either instantly or
 * animated, and starts in the next state. Its instant branches set checked together with the
 * matching offDrawable or onDrawable. The animated branches set checked to the opposite value and
 * then call toggle.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.calranor.vvm.R;

public class NextDoneIntroButton extends AnimatedButton {

    public NextDoneIntroButton(Context context, AttributeSet attrs) {
        super(context, attrs, ContextCompat.getColor(context, android.R.color.white));
        showNextButton(false);
    }

    public NextDoneIntroButton(Context context) {
        super(context, ContextCompat.getColor(context, android.R.color.white));
        showNextButton(false);
    }

    public void showNextButton(boolean animation) {
        if (animation) {
            checked = true;
            toggle();
        } else {
            checked = false;
            // The instant next state uses offDrawable, which holds the ic_vector_next resource
            // returned by getOffDrawable.
            setImageResource(offDrawable);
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

    @Override
    protected int getOffDrawable() {
        return R.drawable.ic_vector_next;
    }

    @Override
    protected int getOnDrawable() {
        return R.drawable.ic_vector_finish;
    }

}
