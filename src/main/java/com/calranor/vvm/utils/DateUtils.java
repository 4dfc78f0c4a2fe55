/*
 * Converts between ISO 8601 UTC timestamp strings, epoch milliseconds, Calendar values and Joda
 * DateTime values, and turns them into display text. Most String methods parse through a cloned
 * copy of one lazily built UTC formatter, then format with a locale-specific pattern: Danish gets
 * a 24-hour layout in the device locale, and other languages get an English 12-hour layout. Most
 * display methods return the localized unknown-date text for empty input. On failure they log to
 * Crashlytics and return the input unchanged. Durations render as minutes and seconds only, and
 * opening hours resolve to the next matching weekday.
 */
package com.calranor.vvm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.calranor.callerhandling.api.Close;
import com.calranor.callerhandling.api.Open;
import com.calranor.vvm.R;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class DateUtils {

    /**
     * One formatter is created lazily as a template for every method here. SimpleDateFormat keeps
     * mutable state, so each caller gets its own copy of it.
     */
    private static volatile SimpleDateFormat sIso8601Format;

    private DateUtils() {
        
    }

    /**
     * Gets a copy of the shared ISO 8601 formatter (UTC).
     *
     * @return the formatter used to parse and format ISO 8601 dates
     */
    public static SimpleDateFormat getIso8601DateFormat() {
        // Built on the first call only. Two threads racing here may each build one and the last
        // write wins, but every build has the same pattern and zone.
        if (sIso8601Format == null) {
            // The pattern writes a literal Z after the milliseconds, so the output means UTC only
            // because of the zone set on the next line. Parsing accepts only text ending in that
            // literal Z and reads the fields as UTC.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            sIso8601Format = format;
        }

        // Cloning gives each caller its own formatter to mutate, so concurrent parse or format
        // calls never share the calendar state inside one instance.
        return (SimpleDateFormat) sIso8601Format.clone();
    }

    /**
     * Gets current date.
     *
     * @return date
     */
    public static String getDate() {
        // The current instant as UTC ISO text. For example, 14:07:05.123 local time in a UTC+2
        // zone comes out as 12:07:05.123 followed by Z.
        return DateUtils.getIso8601DateFormat().format(new Date());
    }

    /**
     * Return the date in millis.
     *
     * @param date date
     * @return the time in millis from the given date.
     */
    public static Long getDateInMillis(String date) {
        DateFormat dateFormats = DateUtils.getIso8601DateFormat();
        // Starts as the current time, so when parsing throws ParseException the method returns now
        // instead of failing.
        Date dateFormat = new Date();
        try {
            dateFormat = dateFormats.parse(date);
        } catch (ParseException ignored) {
        }
        return dateFormat.getTime();
    }

    /**
     * Gets date.
     *
     * @param context Application context
     * @param date    date
     * @return parsed date
     */
    public static String getDate(Context context, String date) {
        // Empty or null input short-circuits to the localized unknown-date text before any
        // parsing.
        if (TextUtils.isEmpty(date))
            return context.getString(R.string.unknown_date);

        try {
            Date dateFormat = getIso8601DateFormat().parse(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateFormat.getTime());

            // The LONG date style uses the default locale and the device time zone, so near
            // midnight the day shown can differ from the UTC day in the input.
            DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            // Any exception, parse failure included, is logged and the raw input string is
            // returned as the display text.
            Crashlytics.logException(e);
            return date;
        }
    }

    /**
     * Gets date from a 'yyyy-MM-dd' string.
     *
     * @param context Application context
     * @param date    date
     * @return parsed date
     */
    public static String getSimpleDate(Context context, String date) {
        if (TextUtils.isEmpty(date))
            return context.getString(R.string.unknown_date);

        try {
            // This pattern parses in the device locale and time zone, so the text marks local
            // midnight rather than a UTC instant.
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
            Date dateFormat = simple.parse(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateFormat.getTime());

            DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            Crashlytics.logException(e);
            return date;
        }
    }

    /**
     * Converts the Timestamp to UTC ISO text and reuses the String overload, so both overloads
     * produce the same output. A null Timestamp throws here, before the overload's empty check.
     */
    public static String getDateAndTimeShortMonthShortWeek(Context context, Timestamp date) {
        Date dateFormat = new Date(date.getTime());
        return getDateAndTimeShortMonthShortWeek(context, getIso8601DateFormat().format(dateFormat));
    }

    /**
     * Gets date and time.
     *
     * @param context Application context
     * @param date    date
     * @return parsed date
     */
    public static String getDateAndTimeShortMonth(Context context, String date) {
        if (TextUtils.isEmpty(date))
            return context.getString(R.string.unknown_date);

        try {
            SimpleDateFormat dd = getIso8601DateFormat();
            Date dateF = dd.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateF.getTime());

            // Only the language is tested, so any Danish locale, whatever its country, takes the
            // 24-hour branch with Danish names. Every other language gets English names and a
            // 12-hour clock.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("da")) {
                // Full weekday name, then the day with a trailing dot, a short month, and HH.mm
                // with a dot between hour and minute. The instant is shown in the device time
                // zone.
                SimpleDateFormat threeWord = new SimpleDateFormat("EEEE 'd.' d. MMM 'kl.' HH.mm", Locale.getDefault());
                return threeWord.format(dateF);

            } else {
                // Forced to English so month names and AM/PM match the literal 'at'. A local time
                // of 14:07 prints as 2:07 PM.
                SimpleDateFormat threeWord = new SimpleDateFormat("EEEE, MMM. d, 'at' h:mm aa", Locale.ENGLISH);
                return threeWord.format(calendar.getTime());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return date;
        }
    }

    /**
     * Same flow as getDateAndTimeShortMonth, but with the abbreviated weekday (EEE instead of
     * EEEE).
     */
    public static String getDateAndTimeShortMonthShortWeek(Context context, String date) {
        if (TextUtils.isEmpty(date))
            return context.getString(R.string.unknown_date);

        try {
            SimpleDateFormat dd = getIso8601DateFormat();
            Date dateF = dd.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateF.getTime());

            if (Locale.getDefault().getLanguage().equalsIgnoreCase("da")) {
                SimpleDateFormat threeWord = new SimpleDateFormat("EEE 'd.' d. MMM 'kl.' HH.mm", Locale.getDefault());
                return threeWord.format(dateF);
            } else {
                SimpleDateFormat threeWord = new SimpleDateFormat("EEE, MMM. d, 'at' h:mm aa", Locale.ENGLISH);
                return threeWord.format(calendar.getTime());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return date;
        }
    }

    /**
     * Returns a new formatter on each call, so callers never share formatter state. Danish gets
     * 24-hour time and other languages get English with AM/PM.
     */
    public static SimpleDateFormat getSimpleDayDateFormat() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("da")) {
            return new SimpleDateFormat("E. dd. MMM yyyy 'kl.' HH:mm", Locale.getDefault());
        } else {
            return new SimpleDateFormat("E. dd. MMM. yyyy 'at' h:mm aa", Locale.ENGLISH);
        }
    }

    public static SimpleDateFormat getSimpleNoDayDateFormat() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("da")) {
            return new SimpleDateFormat("dd. MMM yyyy 'kl.' HH:mm", Locale.getDefault());
        } else {
            return new SimpleDateFormat("dd. MMM. yyyy 'at' h:mm aa", Locale.ENGLISH);
        }
    }

    /**
     * In this factory the non-Danish branch formats with the device locale rather than English,
     * while the literal word stays 'at'.
     */
    public static SimpleDateFormat getSimpleNoDayNoYearDateFormat() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("da")) {
            return new SimpleDateFormat("dd. MMM 'kl.' HH:mm", Locale.getDefault());
        } else {
            return new SimpleDateFormat("dd. MMM. 'at' h:mm aa", Locale.getDefault());
        }
    }

    /**
     * Gets date and time shortened, based on the current locale.
     * Danish uses a 24-hour clock, other languages a 12-hour clock with AM/PM.
     *
     * @param context Application context
     * @param date    date
     * @return parsed date
     */
    public static String getDateAndTimeShort(Context context, String date, boolean showDay) {
        if (TextUtils.isEmpty(date))
            return context.getString(R.string.unknown_date);

        try {
            SimpleDateFormat dd = getIso8601DateFormat();
            Date dateFormat = dd.parse(date);

            // The calendar's UTC zone has no effect on the text, because the formatter applies its
            // own zone (the device default) to the instant.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(dateFormat.getTime());
            // showDay chooses between the weekday-prefixed pattern and the one without the
            // weekday.
            if (showDay) {
                return getSimpleDayDateFormat().format(calendar.getTime());
            } else {
                return getSimpleNoDayDateFormat().format(calendar.getTime());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return date;
        }
    }

    /**
     * Gets date and time from given interval
     *
     * @param context Application context
     * @return parsed interval
     */
    public static String getDateAndTimeDnd(Context context, long startDate, long endDate) {
        // When both ends fall on the same day (e.g. 09:00 to 11:30), each is rendered by the
        // platform formatter as a time with an abbreviated month and joined with " - ". Otherwise
        // both use the day-month-time pattern without a year.
        if (isSameDay(startDate, endDate)) {
            return android.text.format.DateUtils.formatDateTime(context, startDate, android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_NO_YEAR | android.text.format.DateUtils.FORMAT_ABBREV_MONTH) + " - " + android.text.format.DateUtils.formatDateTime(context, endDate, android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_NO_YEAR | android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
        } else {
            // format receives a long here, which DateFormat accepts as a Number of epoch
            // milliseconds.
            return (getSimpleNoDayNoYearDateFormat().format(startDate) + " - " + getSimpleNoDayNoYearDateFormat().format(endDate));
        }
    }

    /**
     * Gets weekday and date, based on the current locale.
     *
     * @param context Application context
     * @param date    date
     * @return parsed date
     */
    public static String getDayAndDate(Context context, String date) {
        if (TextUtils.isEmpty(date))
            return context.getString(R.string.unknown_date);

        try {
            SimpleDateFormat dd = getIso8601DateFormat();
            Date dateF = dd.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateF.getTime());

            SimpleDateFormat diff;
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("da")) {
                // Danish: full weekday, the literal 'd.', the day number and the full month name.
                diff = new SimpleDateFormat("EEEE 'd.' d. MMMM", Locale.getDefault());
                return diff.format(dateF);
            } else {
                // The English result ends with a comma after the day number.
                diff = new SimpleDateFormat("EEEE, MMMM d,", Locale.ENGLISH);
                return diff.format(calendar.getTime());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return date;
        }
    }

    /**
     * Gets the time elapsed since the given date.
     *
     * @param context Application context
     * @param date    date
     * @return elapsed time as 00:00
     */
    public static String getDifference(Context context, String date) {
        if (TextUtils.isEmpty(date))
            return context.getString(R.string.unknown_date);

        try {
            SimpleDateFormat dd = getIso8601DateFormat();
            Date dateF = dd.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateF.getTime());

            // Now is obtained by formatting the current time to ISO text and parsing it back with
            // the same formatter, so both instants have the same millisecond precision.
            Date dateF2 = dd.parse(getDate());
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(dateF2.getTime());

            // Elapsed milliseconds plus one second, shown as minutes:seconds. For example, 65000
            // ms elapsed becomes 66 s and prints "01:06".
            return getTimeNoText(calendar2.getTimeInMillis() - calendar.getTimeInMillis(), true);
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Unlike the other display methods, failure here yields an empty string rather than
            // the input.
            return "";
        }
    }

    public static boolean isLegalDates(String start, String end) {
        try {
            SimpleDateFormat dd = getIso8601DateFormat();
            Date dateF = dd.parse(start);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateF.getTime());

            Date dateF2 = dd.parse(end);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(dateF2.getTime());

            // True only when end is strictly later than start. Equal instants or an unparseable
            // string give false, and the exception is logged.
            return calendar2.getTimeInMillis() - calendar.getTimeInMillis() > 0;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Gets time as text.
     *
     * @param context Application context
     * @return time in template: minutes and seconds, or seconds
     */
    public static String getTime(Context context, String millis, boolean addSecond) {
        long time = 0;

        if (TextUtils.isEmpty(millis)) {
            // Empty input short-circuits to zero, using the seconds plural form for quantity 0.
            return String.format(("%d " + context.getResources().getQuantityString(R.plurals.seconds, 0)), 0);
        }
        try {
            // Non-numeric text is logged and time stays 0, so the result is 0 seconds, or 1 second
            // when addSecond is set.
            time = Long.parseLong(millis);
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }
        // One second is added before truncating to whole seconds.
        if (addSecond) time = time + (1000);
        int seconds = (int) (time / 1000);
        // Hours are dropped, because only the remainder within the hour becomes minutes. For
        // example, 3725000 ms gives 3725 s, which is 125 s within the hour: 2 minutes and 5
        // seconds.
        int mins = seconds % 3600 / 60;
        int secs = seconds % 60;

        // Each plural form is chosen from its own count, so 1 and 2 minutes get their matching
        // wording.
        String mMinutes = context.getResources().getQuantityString(R.plurals.minutes, mins);
        String mSeconds = context.getResources().getQuantityString(R.plurals.seconds, secs);


        // Below one minute only the seconds part appears. For example, 45000 ms prints 45 followed
        // by the seconds word.
        if (mins > 0) {
            return String.format(("%d " + mMinutes + " %d " + mSeconds), mins, secs);
        } else {
            return String.format(("%d " + mSeconds), secs);
        }
    }

    /**
     * Gets time as minutes and seconds.
     *
     * @param time  time in milisec
     * @param addOneSecond add 1 sec more
     * @return time in template: 00:00
     */
    public static String getTimeNoText(long time, boolean addOneSecond) {
        if (addOneSecond) time = time + (1000);
        int seconds = (int) (time / 1000);
        // Same hour-dropping arithmetic as getTime. For example, 3725000 ms plus one second gives
        // 3726 s, which is 126 s within the hour and prints "02:06".
        int mins = seconds % 3600 / 60;
        int secs = seconds % 60;
        // Each part is zero-padded to two digits, and minutes never exceed 59 here.
        return String.format("%02d:%02d", mins, secs);
    }

    public static Calendar getCalendarFromIso8601(String date) {
        SimpleDateFormat parseFormat = getIso8601DateFormat();

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(parseFormat.parse(date));
        } catch (ParseException e) {
            // An unparseable string yields a calendar set to the current time instead of an
            // exception.
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        return calendar;
    }

    /**
     * Gets open time as hour and minute.
     *
     * @param calendar the time to convert
     * @return Open object with hour and minute
     */
    public static Open getOpenGMT(Calendar calendar) {
        SimpleDateFormat formatHours = new SimpleDateFormat("HH");
        SimpleDateFormat formatMinutes = new SimpleDateFormat("mm");
        // Hour and minute are read in GMT whatever the calendar's own zone. For example, 09:30 in
        // a UTC+2 calendar gives "07" and "30".
        formatHours.setTimeZone(TimeZone.getTimeZone("GMT"));
        formatMinutes.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date dateTimeFromIso = calendar.getTime();

        return new Open(formatHours.format(dateTimeFromIso), formatMinutes.format(dateTimeFromIso));
    }

    /**
     * Gets close time as hour and minute.
     *
     * @param calendar the time to convert
     * @return Close object with hour and minute
     */
    public static Close getCloseGMT(Calendar calendar) {
        // Same GMT hour and minute conversion as getOpenGMT, wrapped in Close instead of Open.
        SimpleDateFormat formatHours = new SimpleDateFormat("HH");
        SimpleDateFormat formatMinutes = new SimpleDateFormat("mm");
        formatHours.setTimeZone(TimeZone.getTimeZone("GMT"));
        formatMinutes.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date dateTimeFromIso = calendar.getTime();

        return new Close(formatHours.format(dateTimeFromIso), formatMinutes.format(dateTimeFromIso));
    }

    /**
     * Gets date from a calendar.
     *
     * @param calendar the date to format
     * @return UTC date in ISO_8601 format
     */
    public static String getDateFromCalender(Calendar calendar) {
        SimpleDateFormat parseFormat = getIso8601DateFormat();
        // Only the calendar's instant matters. Its own zone is ignored and the result is UTC ISO
        // text.
        return parseFormat.format(calendar.getTime());
    }

    /**
     * Gets rounded date which is the current or the next hour with no minutes.
     *
     * @param nextHour whether or not the date should be the current or next hour
     * @return date
     */
    public static String getDateRounded(Boolean nextHour) {

        SimpleDateFormat df = getIso8601DateFormat();
        Date date = new Date();
        // The deprecated Date setters work on the device clock, and an hour of 24 rolls over to 00
        // of the next day.
        if (nextHour) date.setHours(date.getHours() + 1);
        // Minutes are zeroed on the local clock before the instant is written as UTC text.
        date.setMinutes(0);

        return df.format(date);
    }

    public static String getNoTimeDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Date-only text in the device time zone, built with a fresh formatter on each call.
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    public static String getMonthAndYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Full month name and four-digit year in the device locale and time zone.
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    public static String getDayInMonth(String date) {
        SimpleDateFormat dd = getIso8601DateFormat();
        // A parse failure leaves time at 0, so the result is the day of epoch millisecond 0 read
        // in the device time zone.
        long time = 0;
        try {
            Date dateF = dd.parse(date);
            time = dateF.getTime();
        } catch (ParseException ignored) {
        }
        return getDayInMonth(time);
    }

    public static String getDayInMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int dayInt = calendar.get(Calendar.DATE);
        // Single-digit days are padded, so 7 becomes "07".
        return dayInt < 10 ? ("0" + dayInt) : Integer.toString(dayInt);
    }

    public static String getMonthShort(String date) {
        SimpleDateFormat dd = getIso8601DateFormat();
        long time = 0;
        try {
            Date dateF = dd.parse(date);
            time = dateF.getTime();
        } catch (ParseException ignored) {
        }
        return getMonthShort(time);
    }

    public static String getMonthShort(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        SimpleDateFormat format = new SimpleDateFormat("MMM", Locale.getDefault());
        // The month abbreviation is lower-cased unless the default locale is Locale.ENGLISH
        // itself. toLowerCase follows the default locale's rules.
        if (Locale.getDefault() == Locale.ENGLISH) {
            return format.format(calendar.getTime());
        } else {
            return format.format(calendar.getTime()).toLowerCase();
        }
    }


    /**
     * Compares only DAY_OF_YEAR in the device time zone, reusing one Calendar for both reads. The
     * year is not part of the check.
     */
    private static boolean isSameDay(long startDate, long endDate) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(startDate);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(endDate);
        int day2 = calendar.get(Calendar.DAY_OF_YEAR);

        return day1 == day2;
    }


    /**
     * Format (short) start and end dates for an event.
     */
    public static String getEventPeriod(Context context, long dateStart, long dateEnd) {
        // A same-day event shows two time stamps joined with " - ". Events on different days go to
        // formatDateRange, which decides how much of each date to show.
        if (isSameDay(dateStart, dateEnd)) {
            return android.text.format.DateUtils.formatDateTime(context, dateStart, android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_NO_YEAR | android.text.format.DateUtils.FORMAT_ABBREV_MONTH) + " - " + android.text.format.DateUtils.formatDateTime(context, dateEnd, android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_NO_YEAR | android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
        }

        return android.text.format.DateUtils.formatDateRange(context, dateStart, dateEnd, android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_NO_YEAR | android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String generateRightTime(String time) {
        // Non-numeric text throws NumberFormatException to the caller. "7" becomes "07", and
        // values above 99 keep all their digits.
        int i = Integer.parseInt(time);
        return String.format(Locale.getDefault(), "%02d", i);
    }

    public static String addHour(String date) {
        try {
            SimpleDateFormat dd = getIso8601DateFormat();
            Date dateF = dd.parse(date);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Adds 3600000 ms to the instant, so the day rolls over as needed. For example, 23:30Z
            // becomes 00:30Z of the next day.
            calendar.setTimeInMillis(dateF.getTime() + 3600000);
            return dd.format(calendar.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // On a parse failure the stack trace is printed and the input comes back unchanged.
        // subtractHour behaves the same way.
        return date;
    }

    public static String subtractHour(String date) {
        try {
            SimpleDateFormat dd = getIso8601DateFormat();
            Date dateF = dd.parse(date);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Subtracts 3600000 ms. For example, 00:30Z becomes 23:30Z of the previous day.
            calendar.setTimeInMillis(dateF.getTime() - 3600000);
            return dd.format(calendar.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static DateTime openingHoursToDate(String hour,
                                              String minute, String day, boolean isOpen) {
        // Joda's now uses the default time zone, so the returned DateTime is in that zone.
        DateTime now = DateTime.now();

        // Unrecognised day names resolve to Monday.
        int dateTimeConstant = getDateTimeConstant(day);

        try {
            // DateTime Sunday is week day 7
            if (now.getDayOfWeek() < dateTimeConstant) {
                // The target day is still ahead in this Monday-to-Sunday week, so this week's date
                // is used. For example, on a Wednesday, "friday" gives this Friday.
                now = now.withDayOfWeek(dateTimeConstant);
            } else if (now.getDayOfWeek() == dateTimeConstant) {
                // On the matching day itself, an opening time moves to next week, while a closing
                // time stays today.
                if (isOpen)
                    now = now.plusWeeks(1).withDayOfWeek(dateTimeConstant);
                else
                    now = now.withDayOfWeek(dateTimeConstant);
            } else {
                // The target day has already passed this week, so next week is used. For example,
                // on a Wednesday, "monday" gives next Monday.
                now = now.plusWeeks(1).withDayOfWeek(dateTimeConstant);
            }
            // Seconds are zeroed. A non-numeric hour or minute is caught below and the method
            // returns null.
            return now.withHourOfDay(Integer.parseInt(hour)).withMinuteOfHour(Integer.parseInt(minute)).withSecondOfMinute(0);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();

        }

        return null;
    }

    private static int getDateTimeConstant(String day) {
        // Matching is case-sensitive on lowercase English names. A null day throws
        // NullPointerException from the String switch.
        switch (day) {
            case "monday":
                return DateTimeConstants.MONDAY;
            case "tuesday":
                return DateTimeConstants.TUESDAY;
            case "wednesday":
                return DateTimeConstants.WEDNESDAY;
            case "thursday":
                return DateTimeConstants.THURSDAY;
            case "friday":
                return DateTimeConstants.FRIDAY;
            case "saturday":
                return DateTimeConstants.SATURDAY;
            case "sunday":
                return DateTimeConstants.SUNDAY;
        }

        // Any other string falls back to Monday.
        return DateTimeConstants.MONDAY;
    }
}
