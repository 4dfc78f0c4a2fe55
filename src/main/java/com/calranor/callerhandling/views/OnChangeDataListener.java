package com.calranor.callerhandling.views;

/**
 * Told when a wheel comes to rest on one end of its data, so the owner can load the following or
 * the previous year's items.
 */
public interface OnChangeDataListener {

    /**
     * The wheel stopped on its last item.
     */
    void nextYear(WheelPicker picker);

    /**
     * The wheel stopped on its first item.
     */
    void lastYear(WheelPicker picker);
}
