/*
 * Raw shape of a queue entry as read by Gson: the caller number goes through
 * PhoneNumberDeserializer, while the join time stays an unparsed string that QueueItem later turns
 * into a DateTime.
 */
package com.calranor.tablet.switchboard.models;

import com.calranor.models.PhoneNumber;
import com.calranor.utils.PhoneNumberDeserializer;
import com.google.gson.annotations.JsonAdapter;

public class QueueItemDTO {

    @JsonAdapter(PhoneNumberDeserializer.class)
    private PhoneNumber caller;
    private String queuedAt;

    public QueueItemDTO() {

    }

    public QueueItemDTO(PhoneNumber caller, String queuedAt) {
        this.caller = caller;
        this.queuedAt = queuedAt;
    }

    public PhoneNumber getCaller() {
        return caller;
    }

    public String getQueuedAt() {
        return queuedAt;
    }
}
