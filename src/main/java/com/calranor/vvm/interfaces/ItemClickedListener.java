/*
 * Callbacks from a list row asking to remove or share it, by position.
 */
package com.calranor.vvm.interfaces;

public interface ItemClickedListener {

    void onItemRemoved(int position);

    void onShareClicked(int position, AudioFile messageOrVoicemail);

}
