/*
 * Lets a row change its look while it is dragged, and is given the callback's context.
 */
package com.calranor.dashboard.utils.DragHelper;

import android.content.Context;

/**
 * View holder side of drag reordering: told when its row is picked up and when it is let go.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected(Context context);

    void onItemClear(Context context);
}
