package com.calranor.interfaces;

import android.view.View;

/**
 * Splits taps into single or double by time since the previous tap; a double tap fires
 * onSingleClick first, then onDoubleClick.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    // The time in which the second tap should be done in order to qualify as
    // a double click
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

    private long lastClickTime = 0 ;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // A gap under 300 ms counts as double; three quick taps give single, double, double
        // because the time is updated every tap.
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
            onDoubleClick(v);
        }else{
            onSingleClick(v);
        }
        lastClickTime = clickTime;
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
