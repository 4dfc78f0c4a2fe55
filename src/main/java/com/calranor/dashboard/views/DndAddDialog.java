/*
 * Shows a dialog built on the dialog_dnd_add layout, with three tappable option rows (nextHour,
 * planPeriod and addFromCalendar) and optional negative and neutral buttons. The constructors look
 * up the views, and the context-only one also tints the three option icons with the
 * options_image_color resource. One caller listener is shared by all three rows. The button
 * setters reveal the button, set its text and route presses through CloseOnClickDecorator. All
 * setters return this for chaining.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calranor.vvm.R;

public class DndAddDialog extends AbsOrdinaryDialog<DndAddDialog> {
    public static final int NEGATIVE_BUTTON = R.id.ld_btn_no;
    public static final int NEUTRAL_BUTTON = R.id.ld_btn_neutral;
    public static final int POSITIVE_BUTTON = R.id.ld_btn_yes;
    private Button neutralButton;
    private Button positiveButton;
    private Button negativeButton;
    private LinearLayout nextHour;
    private LinearLayout planPeriod;
    private LinearLayout addFromCalendar;

    public DndAddDialog(Context context) {
        super(context);

        this.neutralButton = findView(R.id.ld_btn_neutral);
        this.negativeButton = findView(R.id.ld_btn_no);

        nextHour = findView(R.id.nextHour);
        planPeriod = findView(R.id.planPeriod);
        addFromCalendar = findView(R.id.addFromCalendar);

        ImageView nextHourIcon = findView(R.id.nextHourIcon);
        ImageView addFromCalendarIcon = findView(R.id.addFromCalendarIcon);
        ImageView addIcon = findView(R.id.addIcon);

        // The color is resolved once and applied as a color filter, so all three icons share one
        // tint.
        int color = ContextCompat.getColor(context, R.color.options_image_color);

        nextHourIcon.setColorFilter(color);
        addFromCalendarIcon.setColorFilter(color);
        addIcon.setColorFilter(color);

    }

    /**
     * The same listener is attached to all three rows, so it has to tell them apart by view id,
     * for example R.id.nextHour. Calling this again replaces the listener on each row.
     */
    public DndAddDialog setOptionsClickListener(View.OnClickListener clickListener) {
        nextHour.setOnClickListener(clickListener);
        planPeriod.setOnClickListener(clickListener);
        addFromCalendar.setOnClickListener(clickListener);
        return this;

    }

    /**
     * This constructor applies the given theme and looks up the neutral and negative buttons and the
     * options.
     */
    public DndAddDialog(Context context, @StyleRes int themeResId) {
        // Unlike the context-only constructor, this one leaves the option icons untinted.
        super(context, themeResId);

        this.neutralButton = findView(R.id.ld_btn_neutral);
        this.negativeButton = findView(R.id.ld_btn_no);

        nextHour = findView(R.id.nextHour);
        planPeriod = findView(R.id.planPeriod);
        addFromCalendar = findView(R.id.addFromCalendar);
    }

    public DndAddDialog setNegativeButton(@StringRes int text, final View.OnClickListener clickListener) {
        return setNegativeButton(string(text), clickListener);
    }

    /**
     * The button is made visible and its text is set. A null listener still goes through the
     * decorator.
     */
    public DndAddDialog setNegativeButton(String text, @Nullable final View.OnClickListener clickListener) {
        this.negativeButton.setVisibility(View.VISIBLE);
        this.negativeButton.setText(text);
        this.negativeButton.setOnClickListener(new CloseOnClickDecorator(clickListener));
        return this;
    }

    public DndAddDialog setNeutralButtonText(@StringRes int text) {
        return setNeutralButton(string(text), null);
    }

    public DndAddDialog setNeutralButtonText(String text) {
        return setNeutralButton(text, null);
    }

    public DndAddDialog setNeutralButton(@StringRes int text, @Nullable final View.OnClickListener listener) {
        return setNeutralButton(string(text), listener);
    }

    /**
     * Both setNeutralButtonText overloads come here with a null listener. A later
     * setOnButtonClickListener call replaces the listener set here, because both write to the
     * neutral button.
     */
    public DndAddDialog setNeutralButton(String text, @Nullable final View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        neutralButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    public DndAddDialog setButtonsColor(@ColorInt int color) {
        // Only the neutral button is recolored.
        neutralButton.setTextColor(color);
        return this;
    }

    public DndAddDialog setButtonsColorRes(@ColorRes int colorId) {
        return setButtonsColor(color(colorId));
    }

    public DndAddDialog setOnButtonClickListener(final View.OnClickListener clickListener) {
        return setOnButtonClickListener(true, clickListener);
    }

    /**
     * With dismiss false the listener is set as is, and with true it is wrapped in
     * CloseOnClickDecorator. Either way it replaces any listener from setNeutralButton.
     */
    public DndAddDialog setOnButtonClickListener(boolean dismiss, final View.OnClickListener clickListener) {
        final View.OnClickListener listener = dismiss ? new CloseOnClickDecorator(clickListener) : clickListener;
        neutralButton.setOnClickListener(listener);
        return this;
    }

    public DndAddDialog setNeutralButtonColor(@ColorInt int color) {
        neutralButton.setTextColor(color);
        return this;
    }

    /**
     * Resolves the color resource through color() and then applies it the same way as
     * setNeutralButtonColor.
     */
    public DndAddDialog setNeutralButtonColorRes(@ColorRes int colorId) {
        return setNeutralButtonColor(color(colorId));
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_dnd_add;
    }
}
