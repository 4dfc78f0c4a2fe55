/*
 * Contract for a screen that exposes the view used as its no-connection bar.
 */
package com.calranor.interfaces;

import android.view.View;

public interface NoConnectionBarToolbar {
    public View getNoConnectionBar();
}
