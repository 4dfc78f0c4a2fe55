package com.calranor.vvm.interfaces;

/**
 * Used for callback when the in-app lock status of an item changed
 */
public interface OnItemUpdatedListener {

    /**
     * Positions are adapter positions of the affected voicemail.
     */
    void onVoicemailLocked(int adapterPosition);

    void onVoicemailUnlocked(int adapterPosition);
}
