/*
 * Holds a parent index and a child index within that parent, as computed by
 * getParentChildPosition; both stay 0 until they are set.
 */
package com.calranor.dashboard.activities.revoke_tokens;

public class ParentChildPosition {

    private int mParentPosition;
    private int mChildPosition;

    public void setParentPosition(int position) {
        mParentPosition = position;
    }

    public void setChildPosition(int position) {
        mChildPosition = position;
    }

    public int getParentPosition() {
        return mParentPosition;
    }

    public int getChildPosition() {
        return mChildPosition;
    }

}
