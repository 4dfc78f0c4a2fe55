/*
 * Edits one day's opening hours with a title, an on/off switch and four wheel pickers for open
 * hour, open minute, close hour and close minute. A subtitle shows the chosen range or the closed
 * text. The constructor fills the hour wheels with 24 entries and the minute wheels with 5-minute
 * steps, then seeds them from the given Open and Close. Each wheel selection updates the matching
 * string field, checks the switch and calls updateWheelsIfNotAllowed, which moves the other side's
 * wheels so that opening stays before closing. Callers read the result through getPickersValues,
 * isSwitchChecked and isOpenAndCloseEqual.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.callerhandling.api.Close;
import com.calranor.callerhandling.api.Day;
import com.calranor.callerhandling.api.Open;
import com.calranor.callerhandling.views.WheelPicker;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DayDialog extends AbsDayDialog<DayDialog> implements WheelPicker.OnWheelChangeListener {
    public static final int NEGATIVE_BUTTON = R.id.ld_btn_no;
    public static final int NEUTRAL_BUTTON = R.id.ld_btn_neutral;
    public static final int POSITIVE_BUTTON = R.id.ld_btn_yes;
    private SwitchCompat mSwitch;
    private Button negativeButton;
    private Button neutralButton;
    private Button positiveButton;
    private TextView subTitle;
    private WheelPicker wheelLeft;
    private WheelPicker wheelLeft2;
    private WheelPicker wheelRight;
    private WheelPicker wheelRight2;
    /**
     * Open and close times as shown in the subtitle. openHours seeds them, and onWheelSelected and
     * updateWheelsIfNotAllowed replace them; they are still null when the dialog starts closed.
     */
    private String hour;
    private String hour2;
    private String minute;
    private String minute2;
    private LinearLayout mRoot;
    private Context mContext;

    public DayDialog(String header, Context context, Open open, Close close) {
        super(context);
        mContext = context;

        mRoot = findView(R.id.root);

        neutralButton = findView(R.id.ld_btn_neutral);
        negativeButton = findView(R.id.ld_btn_no);
        positiveButton = findView(R.id.ld_btn_positive);

        // Hour labels run from "00" to "23", and each index equals its hour, which openHours and
        // getPickersValues rely on when mapping between text and wheel position.
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                data.add("0" + i);
            } else {
                data.add(Integer.toString(i));
            }
        }

        // Twelve minute labels from "00" to "55" in 5-minute steps, so the index times 5 is the
        // minute; for example, index 7 is "35".
        List<String> minutesList = new ArrayList<>();
        for (int i = 0; i < 56; i = i + 5) {
            minutesList.add(String.format(Locale.getDefault(), "%02d", i));
        }

        wheelLeft = findView(R.id.main_wheel_left);
        wheelLeft.setItemAlign(WheelPicker.ALIGN_CENTER);
        wheelLeft.setData(data);

        wheelRight = findView(R.id.main_wheel_right);
        wheelRight.setItemAlign(WheelPicker.ALIGN_CENTER);
        wheelRight.setData(minutesList);

        wheelLeft2 = findView(R.id.second_wheel_left);
        wheelLeft2.setItemAlign(WheelPicker.ALIGN_CENTER);
        wheelLeft2.setData(data);

        wheelRight2 = findView(R.id.second_wheel_right);
        wheelRight2.setData(minutesList);

        wheelRight2.setItemAlign(WheelPicker.ALIGN_CENTER);

        // One listener serves all four wheels, and onWheelSelected tells them apart by view id.
        wheelLeft.setOnWheelChangeListener(this);
        wheelRight.setOnWheelChangeListener(this);
        wheelLeft2.setOnWheelChangeListener(this);
        wheelRight2.setOnWheelChangeListener(this);

        subTitle = findView(R.id.ld_subTitle);
        TextView titleView = findView(R.id.ld_title);
        mSwitch = findView(R.id.on_off_switch);
        // A missing Open or Close means the day is closed: the switch is off and the subtitle
        // shows the closed text, which onWheelSelected later compares against.
        if (open == null || close == null) {
            mSwitch.setChecked(false);
            subTitle.setText(context.getString(R.string.closed));
        } else {
            openHours(open, close);
            mSwitch.setChecked(true);
        }
        titleView.setText(header);
    }

    /**
     * INVISIBLE keeps the root's space in the layout, unlike GONE.
     */
    public void setVisibility(boolean isVisible) {
        if (isVisible) {
            mRoot.setVisibility(View.VISIBLE);
        } else {
            mRoot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the subtitle changes, and the switch and wheels keep their state. While the subtitle
     * holds the closed text, onWheelSelected stops updating the time fields.
     */
    public void closeHours() {
        subTitle.setText(mContext.getString(R.string.closed));
    }

    /**
     * Does nothing if either side is null. For example, open 08:30 and close 17:00 give the
     * subtitle "08:30 - 17:00" and wheel positions 8, 6, 17 and 0.
     */
    public void openHours(Open open, Close close) {
        if (open != null && close != null) {
            hour = open.hour;
            minute = open.minute;
            hour2 = close.hour;
            minute2 = close.minute;
            subTitle.setText(hour + ":" + minute + " - " + hour2 + ":" + minute2);
            // Integer.parseInt reads "08" as 8. A minute that is not a multiple of 5 is floored,
            // so "37" selects index 7, shown as "35". Non-numeric text throws
            // NumberFormatException.
            wheelLeft.setSelectedItemPosition(Integer.parseInt(hour));
            wheelRight.setSelectedItemPosition(Integer.parseInt(minute) / 5);
            wheelLeft2.setSelectedItemPosition(Integer.parseInt(hour2));
            wheelRight2.setSelectedItemPosition(Integer.parseInt(minute2) / 5);
        }
    }

    /**
     * Builds the Day from wheel positions, not from the string fields, so the values are unpadded:
     * hour position 7 and minute position 3 give "7" and "15".
     */
    public Day getPickersValues() {
        Open open = new Open();
        open.hour = Integer.toString(wheelLeft.getCurrentItemPosition());
        open.minute = Integer.toString(wheelRight.getCurrentItemPosition() * 5);
        Close close = new Close();
        close.hour = Integer.toString(wheelLeft2.getCurrentItemPosition());
        close.minute = Integer.toString(wheelRight2.getCurrentItemPosition() * 5);
        return new Day(open, close);
    }

    public boolean isSwitchChecked() {
        return mSwitch.isChecked();
    }

    public DayDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * This listener also fires when onWheelSelected turns an unchecked switch on.
     */
    public DayDialog setSwitchButton(CompoundButton.OnCheckedChangeListener alertName) {
        mSwitch.setOnCheckedChangeListener(alertName);
        return this;
    }

    public DayDialog setNegativeButton(@StringRes int text, final View.OnClickListener clickListener) {
        return setNegativeButton(string(text), clickListener);
    }

    /**
     * The listener may be null, and it is wrapped in CloseOnClickDecorator rather than set
     * directly.
     */
    public DayDialog setNegativeButton(String text, @Nullable final View.OnClickListener clickListener) {
        this.negativeButton.setVisibility(View.VISIBLE);
        this.negativeButton.setText(text);
        this.negativeButton.setOnClickListener(new CloseOnClickDecorator(clickListener));

        return this;
    }

    public DayDialog setNeutralButtonText(@StringRes int text) {
        return setNeutralButton(string(text), null);
    }

    public DayDialog setNeutralButtonText(String text) {
        return setNeutralButton(text, null);
    }

    public DayDialog setNeutralButton(@StringRes int text, @Nullable final View.OnClickListener listener) {
        return setNeutralButton(string(text), listener);
    }

    public DayDialog setTitle(String title) {
        return this;
    }

    /**
     * A later call to setOnButtonClickListener replaces the listener set here, because both write
     * to the neutral button.
     */
    public DayDialog setNeutralButton(String text, @Nullable final View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        neutralButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    public DayDialog setPositiveButton(String text, @Nullable final View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new CloseOnClickDecorator(listener));
        return this;
    }

    /**
     * Recolors only the neutral and positive buttons; the negative button keeps its color.
     */
    public DayDialog setButtonsColor(@ColorInt int color) {
        neutralButton.setTextColor(color);
        positiveButton.setTextColor(color);
        return this;
    }

    public DayDialog setButtonsColorRes(@ColorRes int colorId) {
        return setButtonsColor(color(colorId));
    }

    public DayDialog setOnButtonClickListener(final View.OnClickListener clickListener) {
        return setOnButtonClickListener(true, clickListener);
    }

    /**
     * With dismiss true the listener is wrapped in CloseOnClickDecorator. With false it is set as
     * is, so closing is left to the listener.
     */
    public DayDialog setOnButtonClickListener(boolean dismiss, final View.OnClickListener clickListener) {
        final View.OnClickListener listener = dismiss ? new CloseOnClickDecorator(clickListener) : clickListener;
        neutralButton.setOnClickListener(listener);
        return this;
    }

    public DayDialog setNeutralButtonColor(@ColorInt int color) {
        neutralButton.setTextColor(color);
        return this;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_day;
    }

    @Override
    public void onWheelScrolled(int offset, WheelPicker picker) {

    }

    /**
     * Acts only when the open time is not before the close time, meaning a later open hour, or the
     * same hour with an open minute at or past the close minute. If a close wheel moved, the open
     * side is set to one hour before closing. If an open wheel moved, the close side is set to one
     * hour after opening. A null picker or a null open hour skips the adjustment.
     */
    private void updateWheelsIfNotAllowed(Day day, WheelPicker wheelPicker) {
        int currentHour;
        if (day.open.hour != null && (Integer.parseInt(day.open.hour) > Integer.parseInt(day.close.hour)
                || (Integer.parseInt(day.open.hour) == Integer.parseInt(day.close.hour) && Integer.parseInt(day.open.minute) >= Integer.parseInt(day.close.minute)))) {
            if (wheelPicker != null) {
                if (wheelPicker != wheelLeft && wheelPicker != wheelRight) {
                    // Wraps below midnight: close 00:30 with open 02:00 sets the open wheels to
                    // 23:30.
                    if ((currentHour = Integer.parseInt(day.close.hour) - 1) < 0) {
                        currentHour += 24;
                    }
                    wheelLeft.setSelectedItemPosition(currentHour);
                    wheelRight.setSelectedItemPosition(Integer.parseInt(day.close.minute) / 5);
                    hour = String.format(Locale.getDefault(), "%02d", currentHour);
                    minute = day.close.minute;
                } else {
                    // Wraps past midnight: open 23:15 against close 10:00 sets the close wheels to
                    // 00:15.
                    currentHour = (Integer.parseInt(day.open.hour) + 1) % 24;
                    wheelLeft2.setSelectedItemPosition(currentHour);
                    wheelRight2.setSelectedItemPosition(Integer.parseInt(day.open.minute) / 5);
                    hour2 = String.format(Locale.getDefault(), "%02d", currentHour);
                    minute2 = day.open.minute;
                }
            }
        }
        // The subtitle is rebuilt on every call, whether or not anything was adjusted, and it uses
        // the string fields rather than the wheels.
        subTitle.setText(hour + ":" + minute + " - " + hour2 + ":" + minute2);
    }


    @Override
    public void onWheelScrollStateChanged(int state, int position) {

    }

    /**
     * Handles a wheel that has settled. Unless the subtitle shows the closed text, it stores the
     * picked hour, or the position times 5 as the minute, through DateUtils.generateRightTime, and
     * it remembers which wheel moved.
     */
    @Override
    public void onWheelSelected(int position, WheelPicker picker) {
        WheelPicker wheelPicker = null;
        if (!subTitle.getText().toString().equalsIgnoreCase(mContext.getString(R.string.closed))) {
            switch (picker.getId()) {
                case R.id.main_wheel_left:
                    hour = DateUtils.generateRightTime(Integer.toString(position));
                    wheelPicker = wheelLeft;
                    break;
                case R.id.main_wheel_right:
                    minute = DateUtils.generateRightTime(Integer.toString(position * 5));
                    wheelPicker = wheelRight;
                    break;
                case R.id.second_wheel_left:
                    hour2 = DateUtils.generateRightTime(Integer.toString(position));
                    wheelPicker = wheelLeft2;
                    break;
                case R.id.second_wheel_right:
                    minute2 = DateUtils.generateRightTime(Integer.toString(position * 5));
                    wheelPicker = wheelRight2;
                    break;
            }
        }
        // This runs even in the closed state, where wheelPicker stays null, so the call below only
        // rebuilds the subtitle.
        mSwitch.setChecked(true);
        Day day = new Day("", new Open(hour, minute), new Close(hour2, minute2), "");
        updateWheelsIfNotAllowed(day, wheelPicker);
    }

    /**
     * Both sides come from getPickersValues in the same unpadded form, so equal wheel positions
     * always compare equal.
     */
    public boolean isOpenAndCloseEqual() {
        Day day = getPickersValues();
        return day.open.hour.equals(day.close.hour) && day.open.minute.equals(day.close.minute);
    }
}
