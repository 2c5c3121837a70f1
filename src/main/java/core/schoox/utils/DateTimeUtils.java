package core.schoox.utils;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import app.settings.DateFormatOption;
import core.schoox.profile.DatePickerFragment;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time parsing and formatting in the user's date format, language and time zone.
 * Timestamps named "millis" are milliseconds, the others seconds.
 */
public abstract class DateTimeUtils {

    /** Server date-time patterns; parsing tries them in this order. */
    public static final String[] ISO_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd"
    };

    private static final String DEFAULT_DATE_FORMAT = "MMM d, yyyy";
    private static final String DEFAULT_TIME_FORMAT = "hh:mm aa";

    private static String defaultDateFormat = DEFAULT_DATE_FORMAT;
    private static String defaultTimeFormat = DEFAULT_TIME_FORMAT;

    /** Used while the user has no date format stored. */
    public static void initDefaultDateFormats() {
        defaultDateFormat = DEFAULT_DATE_FORMAT;
        defaultTimeFormat = DEFAULT_TIME_FORMAT;
    }

    private static DateFormatOption userFormat() {
        Application_Schoox app = Application_Schoox.getInstance();
        return app == null ? null : app.getDateFormat();
    }

    private static String datePattern() {
        DateFormatOption option = userFormat();
        return option != null && !TextUtils.isEmpty(option.getFormatClient()) ? option.getFormatClient() : defaultDateFormat;
    }

    private static String timePattern() {
        DateFormatOption option = userFormat();
        return option != null && !TextUtils.isEmpty(option.getShortTimeFormat()) ? option.getShortTimeFormat() : defaultTimeFormat;
    }

    private static String dateTimePattern() {
        return datePattern() + " " + timePattern();
    }

    private static SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, getLocale());
        format.setTimeZone(getTimeZone());
        return format;
    }

    // ── Time zone and locale ──

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public static TimeZone getUserTimeZone() {
        return getTimeZone();
    }

    /** The locale of the user's language (language code such as "en_US"). */
    public static Locale getLocale() {
        Application_Schoox app = Application_Schoox.getInstance();
        if (app == null) return Locale.getDefault();
        String[] parts = app.getLanguageCode(false).split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static Locale getUserLocale() {
        return getLocale();
    }

    // ── Now ──

    public static long currentEpochSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long currentTimeSeconds() {
        return currentEpochSeconds();
    }

    // ── Parsing ──

    /** A server date-time in any of ISO_FORMATS (UTC unless it carries its zone), or null. */
    private static Date parseServer(String text, TimeZone zone) {
        if (AppUtils.nullIfEmpty(text) == null) return null;
        if (text.matches("\\d{9,}")) return new Date(Long.parseLong(text) * 1000L);
        for (String pattern : ISO_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(zone);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** A date as the user typed or saw it (user's date format), or a server date; null when neither. */
    public static Date parseDate(String text) {
        if (AppUtils.nullIfEmpty(text) == null) return null;
        try {
            return formatter(datePattern()).parse(text);
        } catch (ParseException e) {
            return parseServer(text, getTimeZone());
        }
    }

    public static Date parseDate(String text, String pattern) {
        return parseDateWithPattern(text, pattern);
    }

    /** The date in the pattern, null when it does not match. */
    public static Date parseDateWithPattern(String text, String pattern) {
        if (text == null) return null;
        try {
            return formatter(pattern).parse(text);
        } catch (ParseException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /** A UTC server date-time, null when it cannot be read. */
    public static Date parseUtcDate(String text) {
        return parseServer(text, TimeZone.getTimeZone("UTC"));
    }

    public static Date toDate(String text) {
        return parseUtcDate(text);
    }

    /** A UTC server date-time in milliseconds, 0 when it cannot be read. */
    public static long parseUtcMillis(String text) {
        Date date = parseUtcDate(text);
        return date == null ? 0L : date.getTime();
    }

    public static long parseMillis(String text) {
        return parseUtcMillis(text);
    }

    public static long parseToMillis(String text) {
        return parseUtcMillis(text);
    }

    /** A timestamp in seconds as milliseconds. */
    public static long getTimestampMillis(long seconds) {
        return seconds * 1000L;
    }

    /** A server date-time without zone read in the user's time zone, in milliseconds; 0 when unreadable. */
    public static long parseMillisInUserCalendar(String text) {
        Date date = parseServer(text, getUserTimeZone());
        return date == null ? 0L : date.getTime();
    }

    /** A UTC server date-time in seconds, 0 when it cannot be read. */
    public static long toTimestamp(String text) {
        return parseUtcMillis(text) / 1000L;
    }

    /** The start of a day (month 0-based) in the user's time zone, in seconds. */
    public static long toTimestamp(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(getTimeZone());
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis() / 1000L;
    }

    /** A duration "H:MM:SS", "MM:SS" or plain seconds in seconds; 0 when unreadable. */
    public static int parseDurationSeconds(String text) {
        if (AppUtils.nullIfEmpty(text) == null) return 0;
        int seconds = 0;
        try {
            for (String part : text.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    /** One part of a "H:MM:SS" duration (0 hours, 1 minutes, 2 seconds); "" when missing. */
    public static String splitTimePart(String text, int index) {
        if (text == null) return "";
        String[] parts = text.split(":");
        return index < parts.length ? parts[index].trim() : "";
    }

    // ── Formatting in the user's formats ──

    public static String formatDefaultDate(Date date) {
        return date == null ? "" : formatter(datePattern()).format(date);
    }

    public static String formatDefaultDateMillis(long millis) {
        return formatDefaultDate(new Date(millis));
    }

    public static String formatDate(Date date) {
        return formatDefaultDate(date);
    }

    public static String formatDate(long millis) {
        return formatDefaultDateMillis(millis);
    }

    /** A server date-time shown as a date in the user's format; the text itself when unreadable. */
    public static String formatDate(String text) {
        Date date = parseServer(text, text != null && text.trim().matches("\\d{4}-\\d{2}-\\d{2}") ? getTimeZone() : TimeZone.getTimeZone("UTC"));
        return date == null ? (text == null ? "" : text) : formatDefaultDate(date);
    }

    /** A date in the user's format read back and shown in the pattern. */
    public static String formatDate(String text, String pattern) {
        Date date = parseDate(text);
        return date == null ? (text == null ? "" : text) : formatter(pattern).format(date);
    }

    public static String formatStoredDate(String text) {
        return formatDate(text);
    }

    public static String formatDateUtc(String text) {
        return formatDate(text);
    }

    /** A server date-time shown in the pattern; the text itself when unreadable. */
    public static String formatStoredDateWithPattern(String text, String pattern) {
        Date date = parseServer(text, TimeZone.getTimeZone("UTC"));
        return date == null ? (text == null ? "" : text) : formatter(pattern).format(date);
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        return date == null ? "" : formatter(pattern).format(date);
    }

    public static String formatMillisWithPattern(long millis, String pattern) {
        return formatter(pattern).format(new Date(millis));
    }

    public static String formatTimeOfDay(Date date) {
        return formatDefaultDate(date);
    }

    public static String formatTimeOfDayMillis(long millis) {
        return formatDefaultDateMillis(millis);
    }

    public static String formatMillisDate(long millis) {
        return formatDefaultDateMillis(millis);
    }

    public static String formatDateMillis(long millis) {
        return formatDefaultDateMillis(millis);
    }

    public static String formatDisplayDate(long millis) {
        return formatDefaultDateMillis(millis);
    }

    /** Milliseconds as the server's date-time (the coaching session's event start and end). */
    public static String formatServerDate(long millis) {
        return toServerDate(millis);
    }

    /** Milliseconds as the date, or with showHour as date and time. */
    public static String formatTimestamp(long millis, boolean showHour) {
        return formatter(showHour ? dateTimePattern() : datePattern()).format(new Date(millis));
    }

    public static String formatTimestamp(long millis) {
        return formatTimestamp(millis, false);
    }

    /** Date and time in the user's formats. */
    public static String formatDateTimeValue(Date date) {
        return date == null ? "" : formatter(dateTimePattern()).format(date);
    }

    public static String formatDateTimeMillis(long millis) {
        return formatDateTimeValue(new Date(millis));
    }

    /** A UTC server date-time as date and time in the user's formats. */
    public static String formatDateTime(String text) {
        Date date = parseUtcDate(text);
        return date == null ? (text == null ? "" : text) : formatDateTimeValue(date);
    }

    public static String formatLocalTime(String text) {
        return formatDateTime(text);
    }

    public static String formatUtcTime(String text) {
        return formatDateTime(text);
    }

    /** The time of day in the user's time format. */
    public static String formatTime(long millis) {
        return formatter(timePattern()).format(new Date(millis));
    }

    /** Server text with HTML (e.g. entities, line breaks) for display. */
    public static CharSequence formatText(String text) {
        return AppUtils.toDisplayText(text);
    }

    /** A date-only text of the user's format in the user's language (month names). */
    public static String localizeDate(String text) {
        return formatDate(text, datePattern());
    }

    /** Milliseconds as yyyy-MM-dd for API parameters. */
    public static String formatApiDate(long millis) {
        return formatMillisWithPattern(millis, "yyyy-MM-dd");
    }

    /** Milliseconds as a UTC ISO date-time for the server. */
    public static String toServerDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMATS[2], Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Seconds as "D days H:MM:SS", or "H:MM:SS" under a day. */
    public static String formatDuration(int seconds) {
        int days = seconds / 86400;
        String time = TextFormatter.formatDuration(seconds % 86400);
        return days > 0 ? days + " " + AppUtils.translate(days == 1 ? "day" : "days") + " " + time : time;
    }

    public static String formatMonth(Date date) {
        return formatter("MMMM yyyy").format(date);
    }

    public static String formatDay(Date date) {
        return formatter("EEEE, " + datePattern()).format(date);
    }

    public static String formatMonthTitle(Date date, Locale locale) {
        return formatMonthYearLocale(date, locale);
    }

    public static String formatMonthYearLocale(Date date, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat("LLLL yyyy", locale);
        format.setTimeZone(getTimeZone());
        return format.format(date);
    }

    /** The month's name (0-based) in the user's language. */
    public static String getMonthName(int month) {
        return new DateFormatSymbols(getLocale()).getMonths()[month];
    }

    /** Two timestamps in seconds: one date (with both times) on the same day, else start - end. */
    public static String formatDateRange(long start, long end, boolean showHour, boolean sameDate) {
        String startText = formatTimestamp(start * 1000L, showHour);
        if (sameDate) {
            return showHour ? startText + " - " + formatTime(end * 1000L) : startText;
        }
        return startText + " - " + formatTimestamp(end * 1000L, showHour);
    }

    public static String formatTimeRange(long start, long end, boolean showHour, boolean sameDate) {
        return formatDateRange(start, end, showHour, sameDate);
    }

    /** Server dates and times of an event: "date time - time" on one day, else "date time - date time". */
    public static String formatTimeRange(String startDate, String startTime, String endDate, String endTime) {
        String start = formatDate(startDate) + (TextUtils.isEmpty(startTime) ? "" : " " + startTime);
        if (startDate != null && startDate.equals(endDate)) {
            return TextUtils.isEmpty(endTime) ? start : start + " - " + endTime;
        }
        return start + " - " + formatDate(endDate) + (TextUtils.isEmpty(endTime) ? "" : " " + endTime);
    }

    // ── Date pickers ──

    /** Opens a date picker at a time in seconds (-1 for today), with optional bounds in milliseconds (-1 for none). */
    public static void showDatePicker(long currentSeconds, long minMillis, long maxMillis, long requestId,
                                      DatePickerFragment.OnDateChosenListener listener, FragmentManager fragmentManager) {
        DatePickerFragment fragment = maxMillis == -1L
                ? DatePickerFragment.newInstance(listener, currentSeconds, minMillis, requestId)
                : DatePickerFragment.newInstanceWithMax(listener, currentSeconds, minMillis, maxMillis, requestId);
        fragment.show(fragmentManager, "datePicker" + requestId);
    }

    public static void showDatePicker(Date current, long minMillis, long maxMillis, long requestId,
                                      DatePickerFragment.OnDateChosenListener listener, FragmentManager fragmentManager) {
        showDatePicker(current == null ? -1L : current.getTime() / 1000L, minMillis, maxMillis, requestId, listener, fragmentManager);
    }

    /** A picker at the date shown in a field (user's date format). */
    public static void showDatePickerForText(String text, long minMillis, long maxMillis, long requestId,
                                             DatePickerFragment.OnDateChosenListener listener, FragmentManager fragmentManager) {
        showDatePicker(parseDate(text), minMillis, maxMillis, requestId, listener, fragmentManager);
    }

    public static void showDatePickerSimple(String text, DatePickerFragment.OnDateChosenListener listener, FragmentManager fragmentManager) {
        showDatePickerForText(text, -1L, -1L, 0L, listener, fragmentManager);
    }
}
