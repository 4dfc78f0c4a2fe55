/*
 * Declares a recipient chip that paints itself onto a canvas and reports its bounds.
 */
package com.calranor.vvm.utils.chips.chips.recipientchip;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface DrawableRecipientChip extends BaseRecipientChip {
    void draw(Canvas canvas);

    Rect getBounds();
}
