/*
 * One parent row of the approved-devices list. It holds a device name, an app name, a flag for the
 * device the user is signed in with, and the tokens grouped under that device. handleTokensList
 * fills it through addChildItem and setOwnDevice.
 */
package com.calranor.dashboard.activities.revoke_tokens;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.calranor.dashboard.api.Token;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements ParentListItem, Serializable {

    private String mDeviceName;
    private String mAppName;
    private List<Token> mChildItemList = new ArrayList<>();
    private boolean mOwnDevice;

    public DeviceInfo(String deviceName, String appName, boolean ownDevice) {
        mDeviceName = deviceName;
        mAppName = appName;
        mOwnDevice = ownDevice;
    }

    public void addChildItem(Token token) {
        mChildItemList.add(token);
    }

    public void setOwnDevice(boolean ownDevice) {
        mOwnDevice = ownDevice;
    }

    @Override
    public List<Token> getChildItemList() {
        // Returns the live list, so deleteChildItem's removals change this object directly.
        return mChildItemList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every parent starts collapsed, which matches the false entries handleTokensList writes
        // to mExpandedArray.
        return false;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getAppName() {
        return mAppName;
    }

    public boolean isOwnDevice() { return mOwnDevice; }

}
