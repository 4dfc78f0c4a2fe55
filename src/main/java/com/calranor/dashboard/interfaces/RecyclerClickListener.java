/*
 * Untyped callback for a list item click, given view, position and item.
 */
package com.calranor.dashboard.interfaces;

import android.view.View;

public interface RecyclerClickListener {
    void recyclerViewListClicked(View view, int position, Object object);
}
