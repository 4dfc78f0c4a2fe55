/*
 * Holds a flat list of rows (month headers, an optional info-text row and wrapped data items of
 * type T) for a swipe-to-reveal RecyclerView with a bulk-select mode. Rows are appended in display
 * order through addHeader, addItem and addInfoText, then shown with onBindViewHolder. Two flags on
 * the adapter drive every bound row: selectable switches the row button between a select checkbox
 * and a context menu, and swipeLayoutLocked stops drag while all rows are forced open. Per-row
 * state lives on each BulkActionItem, and subclasses supply the data operations and the initial
 * list.
 */
package com.calranor.bulkactions;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.calranor.dashboard.utils.StringUtils;
import com.calranor.vvm.R;
import com.calranor.vvm.interfaces.IdItem;
import com.calranor.vvm.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BulkActionAdapter<T extends IdItem> extends RecyclerView.Adapter<BulkActionAdapter<T>.BulkActionViewHolder> {

    /**
     * View-type codes returned by getItemViewType.
     */
    public static final int ITEM_VIEW = 0;
    public static final int HEADER_VIEW = 1;
    public static final int INFO_TEXT_VIEW = 9;

    /**
     * Remembers each row's open or closed state by item id, so a recycled view shows the state of
     * the row it is rebound to.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    /**
     * Written by setLockSwipeForAllItems, and also open to subclasses.
     */
    protected boolean allSwipeLocked;
    /**
     * Set by the open-all and close-all methods and applied to every bound row as a drag lock.
     */
    private boolean swipeLayoutLocked;
    private boolean selectable;
    /**
     * Whether the last open-all or close-all call opened the rows.
     */
    private boolean isAllSwipedOpen;
    private Context context;
    /**
     * When false, header rows are reported as ITEM_VIEW.
     */
    private boolean headersEnabled = true;
    private List<BulkActionItem> itemList = new ArrayList<>();
    private ItemSelectedListener itemSelectedListener;
    private SwipeRefreshLayout swipeLayout;
    private String infoText;

    public BulkActionAdapter(Context context, SwipeRefreshLayout swipeLayout, ItemSelectedListener itemSelectedListener) {
        this.context = context;
        this.swipeLayout = swipeLayout;
        this.itemSelectedListener = itemSelectedListener;
        selectable = false;
    }

    public BulkActionAdapter(Context context, boolean headersEnabled, SwipeRefreshLayout swipeLayout, ItemSelectedListener itemSelectedListener) {
        this.headersEnabled = headersEnabled;
        this.context = context;
        this.swipeLayout = swipeLayout;
        this.itemSelectedListener = itemSelectedListener;
        selectable = false;
    }

    public abstract void updateItem(T item, boolean starred);

    public abstract void deleteItem(T voicemail);

    public abstract void shareItem(T voicemail);

    public abstract void setItems(List<T> items);

    /**
     * Binds only data rows; header and info-text rows are not touched here. The listeners are made
     * again on every bind because they capture this row's item and holder, which change as views
     * are recycled.
     */
    @Override
    public void onBindViewHolder(final BulkActionViewHolder holder, int position) {
        final BulkActionItem item = getItem(position);
        if (item.isItem()) {
            // Keys the layout by item id; setOpenOnlyOne makes the helper close any other open row
            // when one opens.
            viewBinderHelper.bind(holder.swipeRevealLayout, item.getId());
            viewBinderHelper.setOpenOnlyOne(true);

            // A swipe-locked row is always shown closed, even when it was swiped before.
            if (item.isSwiped() && !item.isSwipeLocked()) {
                holder.swipeRevealLayout.open(false);
            } else {
                holder.swipeRevealLayout.close(false);
            }
            final RelativeLayout bulkSelectLayout = holder.bulkSelectLayout;

            holder.swipeRevealLayout.setLockDrag(swipeLayoutLocked);

            if (isSelectable()) {
                holder.bulkContextMenu.setVisibility(View.GONE);
                holder.bulkSelectItem.setVisibility(View.VISIBLE);
            } else {
                holder.bulkContextMenu.setVisibility(View.VISIBLE);
                holder.bulkSelectItem.setVisibility(View.GONE);
            }

            if (item.isSelected()) {
                holder.bulkSelectItem.setImageResource(R.drawable.ic_vector_selected);
            } else {
                holder.bulkSelectItem.setImageResource(R.drawable.ic_vector_notselected);
            }
            // Runs after the selectable branch, so the context-menu visibility set here overrides
            // the one above.
            if (item.isSwipeLocked()) {
                viewBinderHelper.lockSwipe(item.getId());
                holder.bulkContextMenu.setVisibility(View.GONE);
            } else {
                viewBinderHelper.unlockSwipe(item.getId());
                holder.bulkContextMenu.setVisibility(View.VISIBLE);
            }

            final SwipeRevealLayout.SwipeListener swipeListener = new SwipeRevealLayout.SimpleSwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout view) {
                    super.onClosed(view);
                    item.setSwiped(false);
                    holder.bulkContextMenu.setVisibility(View.VISIBLE);
                }

                @Override
                public void onOpened(SwipeRevealLayout view) {
                    super.onOpened(view);
                    item.setSwiped(true);
                    itemSelectedListener.onItemSwiped(item);

                }

                @Override
                public void onSlide(SwipeRevealLayout view, float slideOffset) {
                    super.onSlide(view, slideOffset);
                    // Hides the menu once the row is at least half open, for example at an offset
                    // of 0.6 but not at 0.4.
                    if (slideOffset >= .5f) {
                        holder.bulkContextMenu.setVisibility(View.INVISIBLE);
                    }
                }
            };

            holder.swipeRevealLayout.setSwipeListener(swipeListener);

            // In select mode a tap toggles selection; otherwise it opens the row with animation
            // unless swipe is locked.
            bulkSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectable) {
                        setSelected(item, !item.isSelected());
                    } else {
                        if (!item.isSwipeLocked()) {
                            holder.bulkContextMenu.setVisibility(View.INVISIBLE);
                            holder.swipeRevealLayout.open(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Linear scan that compares ids only against data rows and returns the first match; it returns
     * -1 for null or when no row matches.
     */
    public int getPositionFromItem(BulkActionItem itemToFind) {
        if (itemToFind == null) {
            return -1;
        }
        int result = -1;
        for (int i = 0; i < itemList.size(); i++) {
            if (!itemList.get(i).isItem()) {
                continue;
            }
            if (itemToFind.getId().equals(itemList.get(i).getId())) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Acts only for positions 1 through size - 1; any other value is ignored without error.
     */
    public void lockSwipeForItemPosition(int position) {
        if (position < itemList.size() && position > 0) {
            itemList.get(position).setSwipeLocked(true);
            notifyItemChanged(position);
        }
    }

    public void unlockSwipeForItemPosition(int position) {
        if (position < itemList.size() && position > 0) {
            itemList.get(position).setSwipeLocked(false);
            notifyItemChanged(position);
        }
    }

    /**
     * Flags every row, including headers, then rebinds all so onBindViewHolder applies the lock.
     */
    public void setLockSwipeForAllItems(boolean locked) {
        this.allSwipeLocked = locked;
        for (BulkActionItem item : itemList) {
            item.setSwipeLocked(locked);
        }
        notifyDataSetChanged();
    }

    /**
     * Example: a header row gives HEADER_VIEW when headersEnabled is true and ITEM_VIEW when it is
     * false; an info-text row always gives INFO_TEXT_VIEW.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position).isHeader() && headersEnabled) {
            return HEADER_VIEW;
        }
        if (getItem(position).isInfoText()) {
            return INFO_TEXT_VIEW;
        }
        return ITEM_VIEW;
    }

    /**
     * Returns null only when the list is empty; on a non-empty list an out-of-range position
     * throws.
     */
    public BulkActionItem getItem(int position) {
        if (itemList.size() > 0) {
            return itemList.get(position);
        }
        return null;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Only stores the flag; the caller must refresh the rows for the buttons to switch.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list, so changes made by the caller reach the adapter without a notify
     * call.
     */
    public List<BulkActionItem> getItemList() {
        return itemList;
    }

    /**
     * Checks only the new flag, not the row kind; the cast to T is unchecked.
     */
    public List<T> getNewItems() {
        List<T> voicemails = new ArrayList<>();
        for (BulkActionItem item : getItemList()) {
            if (item.isNew()) {
                voicemails.add((T) item.getItem());
            }
        }
        return voicemails;
    }

    public void setHeadersEnabled(boolean headersEnabled) {
        this.headersEnabled = headersEnabled;
    }

    /**
     * Flips between opening and closing every row; while open, drag is locked so rows cannot be
     * dragged shut. On an empty list swipeLayoutLocked keeps its old value, but isAllSwipedOpen
     * still flips.
     */
    public void toggleAllSelectLayouts() {
        for (BulkActionItem item : itemList) {
            if (isAllSwipedOpen) {
                viewBinderHelper.closeLayout(item.getId());
                swipeLayoutLocked = false;
            } else {
                viewBinderHelper.openLayout(item.getId());
                swipeLayoutLocked = true;
            }
        }
        isAllSwipedOpen = !isAllSwipedOpen;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the rows are already in the requested state, unlike
     * toggleAllSelectLayouts.
     */
    public void setAllSelectLayouts(boolean setOpen) {
        if (isAllSwipedOpen == setOpen) return;

        for (BulkActionItem item : itemList) {
            if (setOpen) {
                viewBinderHelper.openLayout(item.getId());
                swipeLayoutLocked = true;
            } else {
                viewBinderHelper.closeLayout(item.getId());
                swipeLayoutLocked = false;
            }
        }
        isAllSwipedOpen = setOpen;
        notifyDataSetChanged();
    }

    /**
     * Unlike getSelectedRawList, this also returns selected non-data rows.
     */
    public List<BulkActionItem> getSelectedItemList() {
        List<BulkActionItem> selectedItems = new ArrayList<>();
        for (BulkActionItem item : itemList) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public List<T> getSelectedRawList() {
        List<T> selectedItems = new ArrayList<>();
        for (BulkActionItem item : itemList) {
            if (item.isSelected() && item.isItem()) {
                selectedItems.add((T) item.getItem());
            }
        }
        return selectedItems;
    }

    /**
     * These are the rows that deleteSelectedFromList would remove.
     */
    public List<T> getSelectedRawListNotLocked() {
        List<T> selectedItems = new ArrayList<>();
        for (BulkActionItem item : itemList) {
            if (item.isSelected() && item.isItem() && !item.isLocked()) {
                selectedItems.add((T) item.getItem());
            }
        }
        return selectedItems;
    }

    /**
     * Clears every row, while selectAll marks only data rows.
     */
    public void deselectAll() {
        if (itemList != null) {
            for (BulkActionItem item : itemList) {
                item.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        if (itemList != null) {
            for (BulkActionItem item : itemList) {
                if (item.isItem()) {
                    item.setSelected(true);
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isAnyItemSelected() {
        if (itemList != null) {
            for (BulkActionItem item : itemList) {
                if (item.isItem() && item.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as one selected data row is locked.
     */
    public boolean isSelectedLocked() {
        if (itemList != null) {
            for (BulkActionItem item : itemList) {
                if (item.isItem() && item.isLocked() && item.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when no selected data row is unlocked, which includes the case where nothing is
     * selected.
     */
    public boolean isAllSelectedLocked() {
        if (itemList != null) {
            for (BulkActionItem item : itemList) {
                if (item.isItem() && !item.isLocked() && item.isSelected()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unlike the checks above, this one does not skip non-data rows.
     */
    public boolean isSelectedUnlocked() {
        if (itemList != null) {
            for (BulkActionItem item : itemList) {
                if (!item.isLocked() && item.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateLockStateForSelected(boolean value) {
        if (itemList != null) {
            for (BulkActionItem item : itemList) {
                if (item.isSelected()) {
                    item.setLocked(value);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Iterates a copy because deleteBulkActionItemFromList removes from itemList during the loop,
     * which would break iteration over it. Each row leaves the list and is notified before the
     * subclass deleteItem runs.
     */
    public void deleteSelectedFromList() {
        List<BulkActionItem> bulkActionItemsCopy = new ArrayList<>(itemList);
        for (BulkActionItem item : bulkActionItemsCopy) {
            if (item.isSelected() && item.isItem() && !item.isLocked()) {
                deleteBulkActionItemFromList(item);
                deleteItem((T) item.getItem());
            }
        }
    }

    public boolean isAdapterEmpty() {
        int totalItems = 0;
        for (BulkActionItem item : itemList) {
            if (item.isItem()) totalItems++;
        }
        return totalItems == 0;
    }

    /**
     * Removes the first row whose id matches, and notifies the view of each removal.
     */
    public void deleteBulkActionItemFromList(BulkActionItem bulkActionItem) {
        if (bulkActionItem == null) {
            return;
        }
        for (int i = 0; i < itemList.size(); i++) {
            BulkActionItem item = itemList.get(i);
            if (bulkActionItem.getId().equals(item.getId())) {
                // Drop the preceding header as well when this was the only item under it
                if (i > 0 && itemList.get(i - 1).isHeader() && (i == itemList.size() - 1 || itemList.get(i + 1).isHeader())) {
                    itemList.remove(i - 1);
                    notifyItemRemoved(i - 1);
                    itemList.remove(i - 1);
                    notifyItemRemoved(i - 1);
                } else {
                    itemList.remove(i);
                    notifyItemRemoved(i);
                }
                break;
            }
        }
    }

    /**
     * True when there are no data rows at all; false only when itemList is null.
     */
    public boolean isAllItemsSelected() {
        if (itemList != null) {
            for (BulkActionItem item : itemList) {
                if (item.isItem()) {
                    if (!item.isSelected()) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public boolean isAllItemsSwipedOpen() {
        return isAllSwipedOpen;
    }

    /**
     * Changes the saved swipe flag only; a row moves when it is rebound.
     */
    public void updateSwipeForAllItems(boolean swiped) {
        for (BulkActionItem item : itemList) {
            item.setSwiped(swiped);
        }
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        if (itemList != null && itemList.size() > 0 && position < itemList.size() && position >= 0) {
            return itemList.get(position).isSelected();
        } else {
            return false;
        }
    }

    /**
     * Selection and the listener calls happen only in select mode, but the row is redrawn either
     * way. An invalid position throws.
     */
    public void setSelected(int position, boolean selected) {
        BulkActionItem item = itemList.get(position);
        if (selectable) {
            item.setSelected(selected);
            if (selected) {
                itemSelectedListener.onItemSelected(item);
            } else {
                itemSelectedListener.onItemDeselected(item);
            }
        }
        notifyItemChanged(position);
    }

    /**
     * Finds the first row with the same id and delegates to the position overload; it does nothing
     * when none matches.
     */
    public void setSelected(BulkActionItem bulkActionItem, boolean selected) {
        if (bulkActionItem == null || itemList == null) {
            return;
        }
        for (int i = 0; i < itemList.size(); i++) {
            BulkActionItem item = itemList.get(i);
            if (bulkActionItem.getId().equals(item.getId())) {
                setSelected(i, selected);
                break;
            }
        }
    }

    /**
     * Parses the timestamp with DateUtils and adds a month header for it.
     */
    public void createAndAddBulkHeaderItemFromIso8601(String iso8601) {
        Calendar calendar = DateUtils.getCalendarFromIso8601(iso8601);
        createAndAddBulkHeaderItemFromCalendar(calendar);
    }

    /**
     * Passes itemList.size(), which is the index the header takes once it is appended.
     */
    public void createAndAddBulkHeaderItemFromCalendar(Calendar calendar) {
        BulkActionItem dateHeaderActionItem = new BulkActionItem(null);
        String dateString = StringUtils.toCapitalFirstChar(com.calranor.vvm.utils.DateUtils.getMonthAndYear(calendar.getTimeInMillis()));
        AdapterHeaderItem headerItem = new AdapterHeaderItem(dateString, itemList.size());
        addHeader(dateHeaderActionItem, headerItem);
    }

    /**
     * Appends without notifying; the caller refreshes the view after building the list. A null row
     * is ignored.
     */
    public void addHeader(BulkActionItem bulkActionHeaderItem, AdapterHeaderItem headerItem) {
        if (bulkActionHeaderItem != null) {
            bulkActionHeaderItem.setHeader(true);
            bulkActionHeaderItem.setItem(headerItem);
            itemList.add(bulkActionHeaderItem);
        }
    }

    public void setInfoText(int resId) {
        String infoText = context.getString(resId);
        setInfoText(infoText);
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    /**
     * Adds nothing when infoText is null or empty. Each call appends another row.
     */
    public void addInfoText() {
        if (TextUtils.isEmpty(infoText)) {
            return;
        }
        BulkActionItem dateHeaderActionItem = new BulkActionItem(null);
        AdapterHeaderItem headerItem = new AdapterHeaderItem(infoText, itemList.size());
        dateHeaderActionItem.setInfoText(true);
        dateHeaderActionItem.setItem(headerItem);
        itemList.add(dateHeaderActionItem);
    }

    /**
     * Marks the row as not a header before it is appended; like addHeader, it makes no notify
     * call.
     */
    public void addItem(BulkActionItem bulkActionItem, T item) {
        if (bulkActionItem != null) {
            bulkActionItem.setHeader(false);
            bulkActionItem.setItem(item);
            itemList.add(bulkActionItem);
        }
    }

    /**
     * Keeps the given list itself, so later edits through either reference are shared.
     */
    public void setItemList(List<BulkActionItem> itemsList) {
        this.itemList = itemsList;
    }

    public void resetItemList() {
        itemList.clear();
    }

    /**
     * Data rows only, in display order.
     */
    public List<T> getRawItemList() {
        List<T> rawItemList = new ArrayList<>();
        for (BulkActionItem item : itemList) {
            if (item.isItem()) {
                rawItemList.add((T) item.getItem());
            }
        }
        return rawItemList;
    }

    /**
     * Does nothing when the adapter was built without a refresh layout.
     */
    public void setSwipeLayoutRefreshing(boolean refreshing) {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(refreshing);
        }
    }

    public interface ItemSelectedListener {
        void onItemSelected(BulkActionItem bulkActionItem);

        void onItemDeselected(BulkActionItem bulkActionItem);

        void onItemSwiped(BulkActionItem bulkActionItem);
    }

    /**
     * Inner class, so each holder is tied to its adapter instance.
     */
    public class BulkActionViewHolder extends RecyclerView.ViewHolder {

        @Nullable
        @BindView(R.id.select_recording)
        ImageView bulkSelectItem;

        @Nullable
        @BindView(R.id.message_context_menu)
        ImageView bulkContextMenu;

        @Nullable
        @BindView(R.id.select_layout)
        RelativeLayout bulkSelectLayout;

        @Nullable
        @BindView(R.id.swipe_reveal_layout)
        SwipeRevealLayout swipeRevealLayout;


        public BulkActionViewHolder(View itemView) {
            super(itemView);
            // The tag lets code holding only the row view get back to its holder.
            itemView.setTag(this);
            ButterKnife.bind(this, itemView);
        }
    }
}
