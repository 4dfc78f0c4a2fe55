/*
 * Receives the reorder events that SimpleItemTouchHelperCallback forwards from ItemTouchHelper.
 */
package com.calranor.dashboard.utils.DragHelper;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter side of drag reordering: SimpleItemTouchHelperCallback reports moves, swipes and the
 * drop to it.
 */
public interface ItemTouchHelperAdapter {

    /**
     * A dragged row passed over another row; the adapter moves its item and notifies the move.
     */
    void onItemMove(RecyclerView.ViewHolder holder, int fromPosition, int toPosition);

    /**
     * Called with the swiped row's position, but SimpleItemTouchHelperCallback disables swiping.
     */
    void onItemDismiss(int position);

    /**
     * The drag has ended and the row was let go.
     */
    void onDrop();

    void update();
}
