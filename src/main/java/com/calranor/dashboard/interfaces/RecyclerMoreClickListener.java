/*
 * Untyped list-item callback under its own method name, so one class can implement both.
 */
package com.calranor.dashboard.interfaces;

import android.view.View;

public interface RecyclerMoreClickListener {
    void recyclerMoreViewListClicked(View view, int position, Object object);
}
