/*
 * Small text helpers: capitalisation, a digit check, a readable duration string built from plural
 * resources, and spans that set part of a message in the app's bold typeface.
 */
package com.calranor.dashboard.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.utils.CustomTypefaceSpan;
import com.calranor.vvm.R;

import java.util.Locale;

public class StringUtils {

    private StringUtils() {
    }

    public static String toCapitalFirstChar(String str) {
        if (TextUtils.isEmpty(str)) return "";
        // Only the first character is uppercased, using the default locale, and the rest is kept
        // as is; null or empty input gives "".
        return str.substring(0, 1).toUpperCase(Locale.getDefault()) + str.substring(1, str.length());
    }

    public static String capitalizeWords(String str) {
        if (TextUtils.isEmpty(str)) return "";
        // Splitting on single spaces keeps the empty pieces between double spaces, so inner
        // spacing survives. Each piece gets a trailing space and the last one is cut off. Example:
        // "my iPhone case" gives "My iPhone Case".
        String[] split = str.split(" ");

        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // Don't capitalize iPhone's or iPads...
            if (s.startsWith("iPhone") || s.startsWith("iPad")) {
                sb.append(s);
            } else {
                sb.append(toCapitalFirstChar(s));
            }

            sb.append(" ");
        }
        return sb.substring(0, sb.length() - 1);
    }

    public static boolean isNumber(String s) {
        if (TextUtils.isEmpty(s)) return false;
        boolean isNumber = true;
        // Every character is checked with no early exit, and Character.isDigit also accepts
        // non-ASCII digits; null or empty input gives false.
        for (char c : s.toCharArray()) {
            if (!Character.isDigit(c)) isNumber = false;
        }
        return isNumber;
    }

	public static String formatEpochTime(Context context, long epochTimeInMs) {
		// Milliseconds are truncated to whole seconds, so 999 ms counts as 0 seconds.
		int epochTimeSeconds = (int) (epochTimeInMs / 1000);
		int epochTimeMinutes = epochTimeSeconds / 60;
		// Below one minute the seconds plural is used; for example, 45000 ms gives 45 seconds.
		if (epochTimeSeconds < 60)
			return String.format(
					context.getResources().getQuantityString(
							R.plurals.seconds_arg, epochTimeSeconds),
					epochTimeSeconds);
		if (epochTimeMinutes < 60) {
			int seconds = (epochTimeSeconds % 60);
			// Example: 90000 ms is 90 s, which is 1 minute with 30 seconds left, so
			// minutes_seconds is used. 120000 ms leaves no remainder and uses the minutes plural
			// with 2.
			if (seconds == 0)
				return String.format(
						context.getResources().getQuantityString(
								R.plurals.minutes_arg, epochTimeMinutes),
						epochTimeMinutes);
			else
				return String.format(
						context.getString(R.string.minutes_seconds),
						epochTimeMinutes, seconds);
		} else {

			// Example: 3600000 ms gives 60 minutes, so hours is 1 and minutes is 0, and the hours
			// plural is used.
			int hours = epochTimeMinutes / 60;
			int minutes = epochTimeMinutes % 60;
			if (minutes == 0)
				return String.format(
						context.getResources().getQuantityString(
								R.plurals.hours_arg, hours), hours);
			else
				return String.format(context.getResources().getQuantityString(
						R.plurals.hours_minutes, hours, minutes), hours);
		}
	}


    /***
     * Sets a part of a message to be bold, ending a given number of characters before the end of the message.
     * Defaults to using the app's bold typeface
     * @param message   the message to set bold
     * @param length the number of characters to bold
     * @param offsetFromEnd the number of characters after the bold part
     * @return the formatted string
     */
    public static SpannableStringBuilder setPartMessageBold(String message, int length, int offsetFromEnd) {
        // This value is the span's start index. Example: for a 20-character message with length 5
        // and offsetFromEnd 3, the span runs from index 12 to 17, so characters 12 to 16 are bold.
        int charactersToBold = (message.length() - offsetFromEnd) - length;
        SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
        spannableString.setSpan(new CustomTypefaceSpan("", TypefaceUtils.getBoldFont(BaseApplication.getContext())),
                charactersToBold, message.length() - offsetFromEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder setStartOfMessageBold(String message, int charactersToBold) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
        // Bolds from index 0 up to, but not including, charactersToBold; SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge unbolded.
        spannableString.setSpan(new CustomTypefaceSpan("", TypefaceUtils.getBoldFont(BaseApplication.getContext())),
                0, charactersToBold , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
