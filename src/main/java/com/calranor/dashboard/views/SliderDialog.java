/*
 * Builds a dialog with a subtitle, a list, a seek bar and up to three buttons, all configured
 * through chainable setters that return the same instance. The constructor looks up each view
 * through the base class's findView and positions the seek bar from a timeout value, mapping 5 to
 * 30 in steps of 5 onto steps 0 to 5. Callers can then add buttons, the list adapter and the
 * subtitle in any order. They read the chosen step back with getSeekBarProgress. Each button
 * setter both labels its button and makes it visible.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calranor.dashboard.activities.settings.ChooseStandardModuleAdapter;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.utils.CustomTypefaceSpan;
import com.calranor.vvm.R;

public class SliderDialog extends AbsSliderDialog<SliderDialog> {

    /**
     * Public ids of the three buttons in slider_dialog; the constructor looks the buttons up by
     * these same ids.
     */
    public static final int NEGATIVE_BUTTON = R.id.ld_btn_no;
    public static final int NEUTRAL_BUTTON = R.id.ld_btn_neutral;
    public static final int POSITIVE_BUTTON = R.id.ld_btn_yes;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private ListView listview;
    private SeekBar seekbar;
    private TextView subTitle;
    /**
     * Kept for the string lookups and the extra-bold font in setSubTitle.
     */
    private Context mContext;

    public SliderDialog(Context context, int timeoutValue) {
        super(context);
        mContext = context;
        neutralButton = findView(NEUTRAL_BUTTON);
        positiveButton = findView(POSITIVE_BUTTON);
        negativeButton = findView(NEGATIVE_BUTTON);
        listview = findView(R.id.listView);
        seekbar = findView(R.id.seekbar);
        // Runs only after the seek bar has been found. A timeout outside 5, 10, 15, 20, 25 or 30
        // starts the bar at step 0.
        seekbar.setProgress(findProgess(timeoutValue));
        subTitle = findView(R.id.subTitle);
    }

    /**
     * Joins the set_ring_time text, a space and msg, then bolds everything from the end of that
     * prefix onward, so the space and msg take the extra-bold font. With a 10-character prefix and
     * msg "15", the text is 13 characters long and the span covers 10 to 13.
     */
    public SliderDialog setSubTitle(String msg) {
        String amendedTitle = mContext.getString(R.string.set_ring_time) + " " + msg;
        SpannableStringBuilder spannable = new SpannableStringBuilder(amendedTitle);
        // SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either end of the range pick up the bold
        // font as well.
        spannable.setSpan(
                new CustomTypefaceSpan("",
                        TypefaceUtils.getExtraBoldFont(mContext)),
                mContext.getString(R.string.set_ring_time).length(), amendedTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        subTitle.setText(spannable);

        return this;
    }

    /**
     * Returns the seek bar step, not a timeout value. It starts from whatever findProgess chose
     * and then follows the user's dragging.
     */
    public int getSeekBarProgress() {
        return seekbar.getProgress();
    }

    /**
     * The string-resource overloads resolve their text through the base class's string helper and
     * delegate to the String versions.
     */
    public SliderDialog setNegativeButton(@StringRes int textId, View.OnClickListener listener) {
        return setNegativeButton(string(textId), listener);
    }

    public SliderDialog setNegativeButton(String text, @Nullable View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        // The listener may be null. It is wrapped in the same CloseOnClickDecorator that
        // setOnButtonClickListener applies when closeOnClick is true.
        negativeButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    /**
     * The text-only variants pass a null listener, so the button still gets the decorator but no
     * callback of its own.
     */
    public SliderDialog setNeutralButtonText(@StringRes int id) {
        return setNeutralButton(string(id), null);
    }

    public SliderDialog setNeutralButtonText(String text) {
        return setNeutralButton(text, null);
    }

    public SliderDialog setNeutralButton(@StringRes int textId, @Nullable View.OnClickListener listener) {
        return setNeutralButton(string(textId), listener);
    }

    public SliderDialog setNeutralButton(String text, @Nullable View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        neutralButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    public SliderDialog setPositiveButton(@StringRes int textId, View.OnClickListener listener) {
        return setPositiveButton(string(textId), listener);
    }

    public SliderDialog setPositiveButton(String text, @Nullable View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    public SliderDialog setPositiveButtonText(@StringRes int id) {
        return setPositiveButton(string(id), null);
    }

    public SliderDialog setPositiveButtonText(String text) {
        return setPositiveButton(text, null);
    }

    /**
     * Colours only the neutral and positive buttons; the negative button's colour is left as it
     * was.
     */
    public SliderDialog setButtonsColor(@ColorInt int colorValue) {
        neutralButton.setTextColor(colorValue);
        positiveButton.setTextColor(colorValue);
        return this;
    }

    public SliderDialog setAdapter(ChooseStandardModuleAdapter adapter, AdapterView.OnItemClickListener listener) {
        listview.setOnItemClickListener(listener);
        listview.setAdapter(adapter);
        return this;
    }

    /**
     * Supplies the layout, which must contain every id the constructor looks up, because each
     * found view is used without a null check.
     */
    @Override
    protected int getLayout() {
        return R.layout.slider_dialog;
    }

    public SliderDialog setButtonsColorRes(@ColorRes int colorRes) {
        return setButtonsColor(color(colorRes));
    }

    public SliderDialog setOnButtonClickListener(View.OnClickListener listener) {
        return setOnButtonClickListener(true, listener);
    }

    /**
     * Sets the listener on the neutral button only, replacing any listener given earlier through
     * setNeutralButton. With closeOnClick false, the listener is installed unwrapped.
     */
    public SliderDialog setOnButtonClickListener(boolean closeOnClick, View.OnClickListener listener) {
        if (closeOnClick) {
            listener = new CloseOnClickDecorator(listener);
        }
        neutralButton.setOnClickListener(listener);
        return this;
    }

    public SliderDialog setNeutralButtonColor(@ColorInt int colorValue) {
        neutralButton.setTextColor(colorValue);
        positiveButton.setTextColor(colorValue);
        return this;
    }

    public SliderDialog setNeutralButtonColorRes(@ColorRes int colorRes) {
        return setNeutralButtonColor(color(colorRes));
    }

    public SliderDialog setPositiveButtonColorRes(@ColorRes int colorRes) {
        return setPositiveButtonColor(color(colorRes));
    }

    public SliderDialog setPositiveButtonColor(@ColorInt int colorValue) {
        positiveButton.setTextColor(colorValue);
        return this;
    }

    /**
     * Maps a timeout value to a seek bar step: 5 gives 0 and 10 gives 1, up to 30, which gives 5;
     * so 20 gives 3. Any other value, such as 7 or 60, falls through the switch and yields 0, the
     * same step as 5.
     */
    private int findProgess(int progressValue) {
        int progress = 0;
        switch (progressValue) {
            case 5:
                progress = 0;
                break;
            case 10:
                progress = 1;
                break;
            case 15:
                progress = 2;
                break;
            case 20:
                progress = 3;
                break;
            case 25:
                progress = 4;
                break;
            case 30:
                progress = 5;
                break;
        }
        return progress;
    }
}
