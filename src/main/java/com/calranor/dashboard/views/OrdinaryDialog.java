/*
 * A plain dialog with a negative button, a neutral button and a ListView that can be filled from
 * either of two adapter types. Both constructors look up the negative button, the neutral button
 * and the list by id in the dialog_ordinary layout. The button setters make a button visible, set
 * its text and attach the listener through CloseOnClickDecorator. Every setter returns the dialog
 * so that calls can be chained.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.calranor.dashboard.activities.settings.ChooseStandardModuleAdapter;
import com.calranor.switchboard.activities.main.phonebook.ChooseRedirectAdapter;
import com.calranor.vvm.R;

public class OrdinaryDialog extends AbsOrdinaryDialog<OrdinaryDialog> {

    /**
     * These are public copies of the view ids of the three buttons.
     */
    public static final int POSITIVE_BUTTON = R.id.ld_btn_yes;
    public static final int NEGATIVE_BUTTON = R.id.ld_btn_no;
    public static final int NEUTRAL_BUTTON = R.id.ld_btn_neutral;

    private Button positiveButton, negativeButton, neutralButton;
    private ListView listview;

    public OrdinaryDialog(Context context) {
        super(context);
        negativeButton = findView(R.id.ld_btn_no);
        neutralButton = findView(R.id.ld_btn_neutral);
        listview = findView(R.id.listView);
    }

    /**
     * This constructor performs the same view lookups as the single-argument one.
     */
    public OrdinaryDialog(Context context, int theme) {
        super(context, theme);
        negativeButton = findView(R.id.ld_btn_no);
        neutralButton = findView(R.id.ld_btn_neutral);
        listview = findView(R.id.listView);
    }

    public OrdinaryDialog setNegativeButton(@StringRes int negativeRes, View.OnClickListener listener) {
        return setNegativeButton(string(negativeRes), listener);
    }

    public OrdinaryDialog setNegativeButton(String negativeText, @Nullable View.OnClickListener listener) {
        // negativeButton is looked up in the constructors.
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(negativeText);
        listener = new CloseOnClickDecorator(listener);
        negativeButton.setOnClickListener(listener);
        return this;
    }

    public OrdinaryDialog setNeutralButtonText(@StringRes int neutralRes) {
        // The text-only variants pass a null listener to setNeutralButton, which still wraps it in
        // CloseOnClickDecorator.
        return setNeutralButton(string(neutralRes), null);
    }

    public OrdinaryDialog setNeutralButtonText(String neutralText) {
        return setNeutralButton(neutralText, null);
    }

    public OrdinaryDialog setNeutralButton(@StringRes int neutralRes, @Nullable View.OnClickListener listener) {
        return setNeutralButton(string(neutralRes), listener);
    }

    public OrdinaryDialog setNeutralButton(String neutralText, @Nullable View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(neutralText);
        listener = new CloseOnClickDecorator(listener);
        neutralButton.setOnClickListener(listener);
        return this;
    }

    public OrdinaryDialog setButtonsColor(@ColorInt int color) {
        // Only the neutral button's text colour changes here, the same as in
        // setNeutralButtonColor.
        neutralButton.setTextColor(color);
        return this;
    }

    public OrdinaryDialog setAdapter(ChooseStandardModuleAdapter adapter, AdapterView.OnItemClickListener listener) {
        // The item click listener is set before the adapter. The two setAdapter overloads differ
        // only in the adapter type they accept.
        listview.setOnItemClickListener(listener);
        listview.setAdapter(adapter);
        return this;
    }

    public OrdinaryDialog setAdapter(ChooseRedirectAdapter adapter, AdapterView.OnItemClickListener listener) {
        listview.setOnItemClickListener(listener);
        listview.setAdapter(adapter);
        return this;
    }

    public OrdinaryDialog setButtonsColorRes(@ColorRes int colorRes) {
        // The colour resource goes through the base class's color helper, and the result is passed
        // to setButtonsColor.
        return setButtonsColor(color(colorRes));
    }

    public OrdinaryDialog setOnButtonClickListener(View.OnClickListener listener) {
        // closeOnClick defaults to true, so this overload always attaches a CloseOnClickDecorator.
        return setOnButtonClickListener(true, listener);
    }

    public OrdinaryDialog setOnButtonClickListener(boolean closeOnClick, View.OnClickListener listener) {
        // When closeOnClick is false, the listener is attached unwrapped. In either case it
        // replaces any listener that setNeutralButton set earlier, and the button's visibility and
        // text are left unchanged.
        if (closeOnClick) listener = new CloseOnClickDecorator(listener);
        neutralButton.setOnClickListener(listener);
        return this;
    }

    public OrdinaryDialog setNeutralButtonColor(@ColorInt int color) {
        neutralButton.setTextColor(color);
        return this;
    }

    public OrdinaryDialog setNeutralButtonColorRes(@ColorRes int colorRes) {
        // This converts the resource with the same color helper and then sets only the neutral
        // button's text colour.
        return setNeutralButtonColor(color(colorRes));
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_ordinary;
    }
}
