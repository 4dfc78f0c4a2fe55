/*
 * One row of the bulk-action list: it wraps a data object and keeps flags for row kind (header or
 * info text), selection, lock, the new flag and swipe state. A row counts as a data item only when
 * it is neither a header nor info text, and its id is taken from the wrapped object, so getId
 * needs that object set first.
 */
package com.calranor.bulkactions;

import com.calranor.vvm.interfaces.IdItem;

public class BulkActionItem<T extends IdItem> {

    private boolean header;
    private boolean infoText;
    private boolean selected;
    private boolean locked;
    private boolean isNew;
    private boolean swipeLocked;
    private boolean swiped;
    private T item;

    public BulkActionItem(T item) {
        this.item = item;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isInfoText() {
        return infoText;
    }

    public void setInfoText(boolean infoText) {
        this.infoText = infoText;
    }

    public boolean isItem() {
        return !header && !infoText;
    }

    public String getId() {
        return item.getId();
    }

    public boolean isSwiped() {
        return swiped;
    }

    public void setSwiped(boolean swiped) {
        this.swiped = swiped;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isSwipeLocked() {
        return swipeLocked;
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }
}
