/*
 * Callback through which a number list row asks its owner to start logging that number out.
 */
package com.calranor.vvm.activities.select_number;

import android.view.View;

public interface LogOutNumberListener {

    public void onDisplayLogOutNumberDialog(View view);
}
