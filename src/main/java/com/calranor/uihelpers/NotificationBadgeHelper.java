/*
 * Shows a count in a small badge view, or hides the badge when there is nothing to count.
 */
package com.calranor.uihelpers;

import android.view.View;
import android.widget.TextView;

public class NotificationBadgeHelper {

    public static void setCount(TextView textView, View view, int count) {
        // For example, 0 or a negative count hides the badge, 7 shows "7" at size 12, and 15 shows
        // "9+" at size 9; single-argument setTextSize uses sp.
        if (count > 0) {
            view.setVisibility(View.VISIBLE);

            // Counts above nine are shown as "9+" in a smaller size
            if (count < 10) {
                textView.setText(String.valueOf(count));
                textView.setTextSize(12);
            } else {
                textView.setText("9+");
                textView.setTextSize(9);
            }
        } else {
            // INVISIBLE keeps the badge's space in the layout, unlike GONE.
            view.setVisibility(View.INVISIBLE);
        }
    }
}
