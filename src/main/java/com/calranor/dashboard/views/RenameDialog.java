/*
 * Shows a rounded dialog with one text field for a new name, a tinted icon and up to three
 * buttons. Both constructors bind the views through bindViews, so every setter can use them.
 * Callers configure buttons and text with chained setters and read the typed name with getName.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calranor.vvm.R;

public class RenameDialog extends AbsRoundedDialog<RenameDialog> {
    /**
     * Layout ids of the three buttons, used by bindViews to look them up.
     */
    public static final int NEGATIVE_BUTTON = R.id.ld_btn_no;
    public static final int NEUTRAL_BUTTON = R.id.ld_btn_neutral;
    public static final int POSITIVE_BUTTON = R.id.ld_btn_yes;

    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private EditText editName;
    private Context mContext;

    public RenameDialog(Context context) {
        super(context);
        mContext = context;
        bindViews();
    }

    /**
     * Looks up the buttons, the name field and the icon, and tints the icon with the rename color
     * resource.
     */
    private void bindViews() {
        positiveButton = findView(POSITIVE_BUTTON);
        negativeButton = findView(NEGATIVE_BUTTON);
        neutralButton = findView(NEUTRAL_BUTTON);
        editName = findView(R.id.editName);

        ImageView iconView = findView(R.id.editIcon);
        iconView.setColorFilter(ContextCompat.getColor(mContext,
                R.color.rename_color));
    }

    /**
     * Gives the field focus and asks the input method manager to toggle the soft keyboard; because
     * it toggles, calling it while the keyboard is already showing hides it instead.
     */
    public void setFieldInFocus(){
        editName.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.
                INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * This constructor sets up the buttons and the field the same way as the one above.
     */
    public RenameDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        bindViews();
    }

    /**
     * Returns the field's current text, not its hint, so a field the user emptied gives an empty
     * string even after setText filled the hint.
     */
    public String getName(){
        return editName.getText().toString();
    }

    @Override
    protected int getLayout() {
        return R.layout.rename_dialog;
    }

    public RenameDialog setPositiveButton(@StringRes int resId, View.OnClickListener listener) {
        return setPositiveButton(string(resId), listener);
    }

    public RenameDialog setPositiveButton(String resId, @Nullable final View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(resId);
        positiveButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    public RenameDialog setNegativeButton(@StringRes int resId, View.OnClickListener listener) {
        return setNegativeButton(string(resId), listener);
    }

    /**
     * Sets only the hint; the field text itself is left unchanged.
     */
    public RenameDialog setEditText(String text){
        editName.setHint(text);
        return this;
    }
    /**
     * Fills the field and sets the same value as hint, so if the user clears the text the old name
     * stays visible as a hint.
     */
    public RenameDialog setText(String text) {
        editName.setText(text);
        editName.setHint(text);
        return this;

    }

    public RenameDialog setNegativeButton(String resId, @Nullable final View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(resId);
        negativeButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    public RenameDialog setNeutralButton(@StringRes int resId, @Nullable final View.OnClickListener listener) {
        return setNeutralButton(string(resId), listener);
    }
    public RenameDialog setNeutralButton(String resId, @Nullable final View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(resId);
        neutralButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    /**
     * Applies one text color to all three buttons; the per-button color setters below can override
     * one afterwards.
     */
    public RenameDialog setButtonsColor(@ColorInt int color) {
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
        neutralButton.setTextColor(color);
        return this;
    }

    public RenameDialog setButtonsColorRes(@ColorRes int colorRes) {
        return setButtonsColor(color(colorRes));
    }

    /**
     * Puts one listener on all three buttons, replacing listeners from the individual setters;
     * with closeOnClick false it is attached without the CloseOnClickDecorator wrapper.
     */
    public RenameDialog setOnButtonClickListener(boolean closeOnClick, View.OnClickListener listener) {
        View.OnClickListener decoratedListener = closeOnClick ? new CloseOnClickDecorator(listener) : listener;
        positiveButton.setOnClickListener(decoratedListener);
        neutralButton.setOnClickListener(decoratedListener);
        negativeButton.setOnClickListener(decoratedListener);
        return this;
    }

    /**
     * Passes a null listener, so any listener attached earlier to the positive button is replaced.
     */
    public RenameDialog setPositiveButtonText(@StringRes int resId) {
        return setPositiveButton(string(resId), null);
    }

    public RenameDialog setPositiveButtonText(String resId) {
        return setPositiveButton(resId, null);
    }

    public RenameDialog setPositiveButtonColor(@ColorInt int color) {
        positiveButton.setTextColor(color);
        return this;
    }

    public RenameDialog setNegativeButtonColor(@ColorInt int color) {
        negativeButton.setTextColor(color);
        return this;
    }

    public RenameDialog setNeutralButtonColor(@ColorInt int color) {
        neutralButton.setTextColor(color);
        return this;
    }

    public RenameDialog setPositiveButtonColorRes(@ColorRes int colorRes) {
        return setPositiveButtonColor(color(colorRes));
    }

    public RenameDialog setNegativeButtonColorRes(@ColorRes int colorRes) {
        return setNegativeButtonColor(color(colorRes));
    }

    public RenameDialog setNeutralButtonColorRes(@ColorRes int colorRes) {
        return setNeutralButtonColor(color(colorRes));
    }

}
