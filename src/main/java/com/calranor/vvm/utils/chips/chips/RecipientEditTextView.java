/*
 * Keeps chips as ReplacementSpans over plain number text and uses one TextWatcher to keep text and
 * spans in step. An edit that touches a chip's range marks the chip in beforeTextChanged, and
 * afterTextChanged then removes its span and remaining text and reports it. A typed comma or space
 * is noted in onTextChanged, and afterTextChanged then tries to turn the token before it into a
 * chip. Both actions wait until the change is over, because the text must not be changed from the
 * earlier callbacks. The class's own edits set mEditingChips so the watcher skips them.
 */
package com.calranor.vvm.utils.chips.chips;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.calranor.dashboard.utils.NumberUtils;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.chips.chips.recipientchip.BaseRecipientChip;

import java.util.ArrayList;
import java.util.List;

/**
 * Comma separated recipient field in which every recipient is a chip. The text under a chip is
 * the number with country code followed by ", ", so getText() still reads as a list of numbers;
 * the chip draws the contact name, or the formatted number, over it.
 * <p>
 * A chip is made for a contact chosen from the suggestions (addChip) and for a typed or appended
 * number once a comma or a space follows it. Deleting any part of a chip removes the whole chip.
 */
public class RecipientEditTextView extends MultiAutoCompleteTextView {

    /**
     * With CommaTokenizer a token starts after the last comma before the cursor and the spaces
     * that follow it, so spaces inside a typed number do not split it.
     */
    private final Tokenizer mTokenizer = new CommaTokenizer();
    private final int mChipBackgroundColor;
    private final int mChipTextColor;
    private final int mChipPadding;
    private final float mChipCornerRadius;

    private CurrentContactsInterface mCurrentContactsInterface;
    private int mMaxChips = Integer.MAX_VALUE;

    /**
     * Chips hit by the change in progress; removed completely once the change is done.
     */
    private final List<BaseRecipientChip> mChipsBeingDeleted = new ArrayList<>();
    /**
     * End of a just typed comma or space, or -1; the number before it becomes a chip.
     */
    private int mCommitEnd = -1;
    /**
     * Set while this class edits the text itself, so its own watcher ignores those edits.
     */
    private boolean mEditingChips;

    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        mChipBackgroundColor = ContextCompat.getColor(context, R.color.recipient_chip_background_color);
        mChipTextColor = ContextCompat.getColor(context, R.color.recipient_chip_text_color);
        mChipPadding = resources.getDimensionPixelSize(R.dimen.recipient_chip_padding);
        mChipCornerRadius = resources.getDimension(R.dimen.recipient_chip_corner_radius);

        // The same tokenizer finds the text that suggestions filter on and the bounds that chips
        // replace.
        setTokenizer(mTokenizer);
        // Suggestions start with the first typed character.
        setThreshold(1);
        addTextChangedListener(new ChipWatcher());
    }

    public void setCurrentContactListener(CurrentContactsInterface currentContactsInterface) {
        mCurrentContactsInterface = currentContactsInterface;
    }

    /**
     * Once the field holds this many chips, no further chip is made.
     */
    public void setMaxChips(int maxChips) {
        mMaxChips = maxChips;
    }

    /**
     * A chosen suggestion is turned into a chip by addChip, not by the default replacement of the
     * token with the suggestion's text.
     */
    @Override
    protected void replaceText(CharSequence text) {
    }

    protected boolean isChipLimitReached() {
        // Every chip span in the text is counted, so typed and chosen chips share one limit.
        return getText().getSpans(0, getText().length(), BaseRecipientChip.class).length >= mMaxChips;
    }

    /**
     * Replaces the token being typed at the cursor with a chip showing name for phoneNumber and
     * reports the contact through CurrentContactsInterface.addContact. Does nothing and returns
     * false once the chip limit is reached.
     */
    protected boolean addChip(String name, PhoneNumber phoneNumber) {
        if (isChipLimitReached()) return false;

        Editable text = getText();
        // -1 means there is no selection, and then the end of the text is used. Example: with
        // "4511111111, car" and the cursor at 15, findTokenStart moves back past ", " to 12, so
        // only "car" is replaced.
        int end = getSelectionEnd() >= 0 ? getSelectionEnd() : text.length();
        // label and name are the same here, so the chip shows the contact name and reports that
        // name when it is deleted.
        replaceWithChip(text, mTokenizer.findTokenStart(text, end), end, name, name, phoneNumber);

        if (mCurrentContactsInterface != null) {
            mCurrentContactsInterface.addContact(name, phoneNumber);
        }
        return true;
    }

    /**
     * Removes the text typed since the last chip, up to the cursor.
     */
    protected void clearCurrentToken() {
        Editable text = getText();
        int end = getSelectionEnd() >= 0 ? getSelectionEnd() : text.length();
        // Deletes from just after the last chip's ", " to the cursor; with nothing typed, start
        // equals end and nothing is removed.
        text.delete(mTokenizer.findTokenStart(text, end), end);
    }

    private void replaceWithChip(Editable text, int start, int end, String label, String name, PhoneNumber phoneNumber) {
        // The trailing ", " also makes the tokenizer start the next token after this chip.
        String chipText = phoneNumber.getNumberWithCountryCode() + ", ";

        // Long names are cut so that a chip fits on one line.
        int availableWidth = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight() - 3 * mChipPadding;
        CharSequence shownLabel = availableWidth > 0
                ? TextUtils.ellipsize(label, getPaint(), availableWidth, TextUtils.TruncateAt.END)
                : label;

        // replace and setSpan both change the text; the flag keeps the watcher from treating them
        // as user edits.
        mEditingChips = true;
        text.replace(start, end, chipText);
        text.setSpan(new RecipientChip(shownLabel.toString(), name, phoneNumber),
                start, start + chipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditingChips = false;
        setSelection(start + chipText.length());
    }

    /**
     * Makes a chip of the text between the last chip and the comma or space ending at end, when
     * that text is a phone number: at least 8 digits, spaces and a leading "+" left out.
     */
    private void commitTypedNumber(Editable text, int end) {
        // end is one past the separator, so separator is the separator's own index; searching from
        // it leaves the separator out of the number.
        int separator = end - 1;
        int start = mTokenizer.findTokenStart(text, separator);
        // Nothing between the last chip and the separator, such as a comma typed right after a
        // chip, gives start >= separator and no chip.
        if (start >= separator || isChipLimitReached()) return;

        // Each comma or space reads the whole token again, from the last chip onward. A space
        // typed inside a number that is still too short leaves the text alone, and a later
        // separator retries the full number.
        String digits = text.subSequence(start, separator).toString().replaceAll("\\s", "");
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        if (!NumberUtils.checkStringNumbers(new String[]{digits})) return;

        PhoneNumber phoneNumber = new PhoneNumber(digits);
        // Replaces up to end, separator included, so the chip's own ", " takes its place. A typed
        // number has no contact, so its label is the formatted number and its name is null.
        replaceWithChip(text, start, end, phoneNumber.getFormattedNumber(), null, phoneNumber);
    }

    private class ChipWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // count == 0 is a pure insertion, which removes no chip text.
            if (mEditingChips || count == 0) return;
            Spanned text = (Spanned) s;
            for (BaseRecipientChip chip : text.getSpans(start, start + count, BaseRecipientChip.class)) {
                // getSpans also returns chips that only touch the range. Example: for a chip at
                // [0, 12), deleting index 11 (start 11, count 1) overlaps because 0 < 12 and 12 >
                // 11; deleting index 12 fails 12 > 12 and leaves the chip.
                if (text.getSpanStart(chip) < start + count && text.getSpanEnd(chip) > start) {
                    mChipsBeingDeleted.add(chip);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only growth is checked, so deletions and same-length replacements never commit a
            // number.
            if (mEditingChips || count <= before) return;
            char last = s.charAt(start + count - 1);
            if (last == ',' || last == ' ') {
                // Only the position is kept here, because the text must not be changed until
                // afterTextChanged.
                mCommitEnd = start + count;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mEditingChips) return;

            // Chip deletion takes precedence: a commit pending from the same change is dropped.
            if (!mChipsBeingDeleted.isEmpty()) {
                // Copied and cleared before the deletions, which change the text again.
                List<BaseRecipientChip> chips = new ArrayList<>(mChipsBeingDeleted);
                mChipsBeingDeleted.clear();
                mCommitEnd = -1;

                mEditingChips = true;
                for (BaseRecipientChip chip : chips) {
                    int chipStart = s.getSpanStart(chip);
                    int chipEnd = s.getSpanEnd(chip);
                    s.removeSpan(chip);
                    // What is left of the chip's text goes with it.
                    if (chipStart >= 0 && chipEnd > chipStart) {
                        s.delete(chipStart, chipEnd);
                    }
                }
                mEditingChips = false;

                if (mCurrentContactsInterface != null) {
                    // Listeners are told only after all text edits. A typed-number chip reports a
                    // null name and reaches removeContact even though it never went through
                    // addContact.
                    for (BaseRecipientChip chip : chips) {
                        mCurrentContactsInterface.removeContact(chip.getName(), chip.getPhoneNumber());
                    }
                }
            } else if (mCommitEnd > 0) {
                int end = mCommitEnd;
                mCommitEnd = -1;
                // Guards against text that has shrunk since onTextChanged recorded the position.
                if (end <= s.length()) {
                    commitTypedNumber(s, end);
                }
            }
        }
    }

    /**
     * Draws its label in a rounded rectangle in place of the number text it covers.
     */
    private class RecipientChip extends ReplacementSpan implements BaseRecipientChip {

        private final String mLabel;
        private final String mName;
        private final PhoneNumber mPhoneNumber;

        RecipientChip(String label, String name, PhoneNumber phoneNumber) {
            mLabel = label;
            mName = name;
            mPhoneNumber = phoneNumber;
        }

        /**
         * The contact name, or null for a typed number.
         */
        @Override
        public String getName() {
            return mName;
        }

        @Override
        public PhoneNumber getPhoneNumber() {
            return mPhoneNumber;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // fm is null when only the width is needed; when it is given, filling it keeps the
            // line as tall as ordinary text.
            if (fm != null) {
                Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                fm.ascent = metrics.ascent;
                fm.descent = metrics.descent;
                fm.top = metrics.top;
                fm.bottom = metrics.bottom;
                fm.leading = metrics.leading;
            }
            // One more padding keeps a gap to the next chip.
            return Math.round(paint.measureText(mLabel)) + 3 * mChipPadding;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            // The paint is shared with the rest of the line, so its colour is saved here and
            // restored at the end.
            int textColor = paint.getColor();
            RectF chip = new RectF(x, top, x + paint.measureText(mLabel) + 2 * mChipPadding, bottom);
            paint.setColor(mChipBackgroundColor);
            canvas.drawRoundRect(chip, mChipCornerRadius, mChipCornerRadius, paint);
            paint.setColor(mChipTextColor);
            canvas.drawText(mLabel, x + mChipPadding, y, paint);
            paint.setColor(textColor);
        }
    }

    /**
     * Told about each contact that becomes a chip and each chip that is deleted.
     */
    public interface CurrentContactsInterface {
        void addContact(String name, PhoneNumber phoneNumber);

        void removeContact(String name, PhoneNumber phoneNumber);
    }
}
