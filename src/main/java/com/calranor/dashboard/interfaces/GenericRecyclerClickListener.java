/*
 * Typed callbacks for list items: delete, select and general clicks, each given the view, position
 * and item.
 */
package com.calranor.dashboard.interfaces;

import android.view.View;

public interface GenericRecyclerClickListener<T> {
    void onDeleteViewClicked(View view, int position, T object);
    void onSelectViewClicked(View view, int position, T object);
    void recyclerViewListClicked(View view, int position, T object);
}
