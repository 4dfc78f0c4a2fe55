/*
 * Converts a list of queue DTOs into queue items. Each item gets a 1-based position that matches
 * its order in the input list.
 */
package com.calranor.utils;

import com.calranor.tablet.switchboard.models.QueueItem;
import com.calranor.tablet.switchboard.models.QueueItemDTO;

import java.util.ArrayList;
import java.util.List;

public class DTOMapper {

    //Prevents instantiation
    private DTOMapper() { }

    public static List<QueueItem> mapQueueItems(List<QueueItemDTO> queueItemDTOS) {
        List<QueueItem> queueItems = new ArrayList<>();
        // Positions start at 1, so three DTOs become items 1, 2 and 3. An empty input returns an
        // empty list.
        int position = 1;
        for (QueueItemDTO queueItemDTO : queueItemDTOS) {
            QueueItem queueItem = new QueueItem(position, queueItemDTO);
            queueItems.add(queueItem);
            position++;
        }

        return queueItems;
    }

}
