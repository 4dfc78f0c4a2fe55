/*
 * Concrete AbsRoundedDialog built on dialog_rounded. Its constructor finds the three buttons and
 * the message view once the base constructor has inflated the layout. Each setter shows its target
 * view, sets the text, wraps the listener in CloseOnClickDecorator and returns this. That allows
 * chains such as new
 * RoundedDialog(context).setTitle(...).setMessage(...).setPositiveButton(...).show().
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calranor.dashboard.utils.StringUtils;
import com.calranor.vvm.R;

/**
 * Standard rounded confirm dialog: a title, a message and up to three buttons. Each button stays
 * hidden until its setter is called, and every click closes the dialog after its listener ran.
 */
public class RoundedDialog extends AbsRoundedDialog<RoundedDialog> {

    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private TextView messageView;

    public RoundedDialog(Context context) {
        super(context);
        // The base constructor has already inflated the layout, so the views can be found here.
        // getLayout ran before these fields were assigned.
        positiveButton = findView(R.id.ld_btn_yes);
        negativeButton = findView(R.id.ld_btn_no);
        neutralButton = findView(R.id.ld_btn_neutral);
        messageView = findView(R.id.ld_message);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_rounded;
    }

    public RoundedDialog setMessage(@StringRes int messageId) {
        return setMessage(string(messageId));
    }

    public RoundedDialog setMessage(CharSequence message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        return this;
    }

    /**
     * Sets the part of the current message that ends offsetFromEnd characters before its end and
     * is length characters long in the bold font. Call it after setMessage.
     */
    public RoundedDialog setPartMessageBold(int length, int offsetFromEnd) {
        // The message is read back as a plain string, so any earlier styling of the message text
        // is lost before the bold span is applied.
        messageView.setText(StringUtils.setPartMessageBold(messageView.getText().toString(), length, offsetFromEnd));
        return this;
    }

    public RoundedDialog setPositiveButton(@StringRes int textId, @Nullable View.OnClickListener listener) {
        return setPositiveButton(string(textId), listener);
    }

    public RoundedDialog setPositiveButton(String text, @Nullable View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        // Each call replaces the previous listener; the text and listener from the last call are
        // the ones that take effect.
        positiveButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    public RoundedDialog setNegativeButton(@StringRes int textId, @Nullable View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        // setText(int) resolves the resource on the button itself rather than through string().
        negativeButton.setText(textId);
        negativeButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    public RoundedDialog setNeutralButton(@StringRes int textId, @Nullable View.OnClickListener listener) {
        return setNeutralButton(string(textId), listener);
    }

    public RoundedDialog setNeutralButton(String text, @Nullable View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        neutralButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    public RoundedDialog setButtonsColorRes(@ColorRes int colorRes) {
        // The colour is resolved once and applied even to hidden buttons, so it does not matter
        // whether this is called before or after the button setters.
        @ColorInt int color = color(colorRes);
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
        neutralButton.setTextColor(color);
        return this;
    }
}
