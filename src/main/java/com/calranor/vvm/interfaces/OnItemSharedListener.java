/*
 * Callback receiving the Message that is being shared.
 */
package com.calranor.vvm.interfaces;

import com.calranor.vvm.api.Message;

public interface OnItemSharedListener {

    void onItemShared(Message message);
}
