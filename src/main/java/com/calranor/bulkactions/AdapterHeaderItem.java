/*
 * Holds a header row's text and derives its id from the position it was given, so a header with a
 * repeated title still gets an id of its own.
 */
package com.calranor.bulkactions;

import com.calranor.vvm.interfaces.IdItem;

/**
 * Payload of a header or info-text row: its text and the list index the row was added at.
 */
public class AdapterHeaderItem implements IdItem {

    private String title;
    private int position;

    public AdapterHeaderItem(String title, int position) {
        this.title = title;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Built from the position, so no two header rows of one list share an id.
     */
    @Override
    public String getId() {
        return "header_" + position;
    }
}
