/*
 * Read-only view of a chip's contact; in RecipientEditTextView, getName returns null for a chip
 * made from a typed number.
 */
package com.calranor.vvm.utils.chips.chips.recipientchip;

import com.calranor.models.PhoneNumber;

/**
 * A recipient shown as a chip in a RecipientEditTextView: the name it shows and the number it
 * stands for.
 */
public interface BaseRecipientChip {

    String getName();

    PhoneNumber getPhoneNumber();
}
