/*
 * Common contract for anything playable as audio, such as messages and voicemails: creation date,
 * duration, lock flag, type, caller number and contact data, id, and a state string with three
 * declared constants.
 */
package com.calranor.vvm.interfaces;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.calranor.dashboard.models.Contact;
import com.calranor.models.PhoneNumber;

/**
 * Interface for everything that can be interpreted as audio file (Messages, Voicemails)
 */
public interface AudioFile {

    String STATE_NEW = "new";
    String STATE_CHECKED = "checked";
    String STATE_ARCHIVED = "archived";

    String getCreationDate();

    String getDuration();

    Boolean isLocked();

    String getType();

    PhoneNumber getFromNumber();

    String getFormattedFromNumber();

    String getId();

    String getState();

    void setState(String newState);

    String getContactName(Context context);

    @Nullable
    Uri getContactPhoto();

    Contact getContact();

}
