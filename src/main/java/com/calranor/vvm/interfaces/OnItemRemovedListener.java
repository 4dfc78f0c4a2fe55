/*
 * Callback receiving a removed Message and its list position.
 */
package com.calranor.vvm.interfaces;

import com.calranor.vvm.api.Message;

public interface OnItemRemovedListener {

    void onItemRemoved(int position, Message message);
}
