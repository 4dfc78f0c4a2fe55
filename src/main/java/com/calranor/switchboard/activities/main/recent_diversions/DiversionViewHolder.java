/*
 * Holds references to the views of one row, which are a title, a circular image, an initial, a
 * subtitle and a date, and has no behaviour of its own.
 */
package com.calranor.switchboard.activities.main.recent_diversions;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class DiversionViewHolder {
    public TextView title;
    public CircleImageView image;
    public TextView initial;
    public TextView subtitle;
    public TextView date;

    public DiversionViewHolder() {

    }
}
