/*
 * Defines the wheel picker's data, alignment, selection and three listener hooks. WheelPicker
 * implements it.
 */
package com.calranor.callerhandling.interfaces;

import com.calranor.callerhandling.views.OnChangeDataListener;
import com.calranor.callerhandling.views.WheelPicker;

import java.util.List;

/**
 * Wheel-style picker showing one item of a list in its centre.
 */
public interface IWheelPicker {

    /**
     * The list is raw, so items of any type can be given. WheelPicker shows each through
     * String.valueOf.
     */
    void setData(List data);

    List getData();

    void setItemAlign(int align);

    void setSelectedItemPosition(int position);

    int getCurrentItemPosition();

    void setOnWheelChangeListener(WheelPicker.OnWheelChangeListener listener);

    void setOnDataUpdatingListener(WheelPicker.OnDataUpdatingListener listener);

    void setOnChangeDataListener(OnChangeDataListener listener);
}
