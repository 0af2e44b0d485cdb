/*
 * Formats and parses times with a new SimpleDateFormat on every call, so no formatter instance is
 * shared between calls. Patterns use the default locale and time zone. The parsing methods return
 * sentinel values instead of throwing.
 */
package com.mivenix.farosh.libs.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times (milliseconds since the epoch) and durations (milliseconds) in the device's time
 * zone.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    private static SimpleDateFormat format(final String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * A duration as HH:mm:ss, e.g. 3723000 gives "01:02:03".
     */
    public static @NonNull String getDurationFromMillisecond(final long millisecond) {
        // Negative input counts as 0, and anything below one second is dropped, so 1999 gives
        // "00:00:01". Hours are not capped at 24: 90000000 gives "25:00:00".
        final long totalSeconds = Math.max(0, millisecond) / 1000;
        // Locale.ROOT keeps ASCII digits whatever the device language.
        return String.format(Locale.ROOT, "%02d:%02d:%02d",
                totalSeconds / 3600, (totalSeconds % 3600) / 60, totalSeconds % 60);
    }

    /**
     * "yyyy-MM-dd HH:mm".
     */
    public static @NonNull String getDateAndTimeFromMillisecond(final long millisecond) {
        return format("yyyy-MM-dd HH:mm").format(new Date(millisecond));
    }

    /**
     * "yyyy-MM-dd".
     */
    public static @NonNull String getDateFromMillisecond(final long millisecond) {
        return format("yyyy-MM-dd").format(new Date(millisecond));
    }

    /**
     * "今天 HH:mm" for today, "昨天 HH:mm" for yesterday, else "yyyy-MM-dd HH:mm".
     */
    public static @NonNull String getDateDesFromMillisecond(final long millisecond) {
        // Compares year and day-of-year in the default zone, so "today" starts at the device's
        // midnight rather than 24 hours back. A later time on the same day also counts as today.
        final Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millisecond);
        final Calendar day = Calendar.getInstance();
        final String clock = format("HH:mm").format(new Date(millisecond));
        if (sameDay(time, day)) return "今天 " + clock;
        // Calendar.add rolls across year ends: on the first day of a year, yesterday becomes the
        // last day of the previous year.
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(time, day)) return "昨天 " + clock;
        return getDateAndTimeFromMillisecond(millisecond);
    }

    private static boolean sameDay(final Calendar a, final Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm"; 0 when the text does not parse.
     */
    public static long getMillisecondFromData(final @Nullable String date) {
        // The epoch itself also gives 0, so callers cannot tell it apart from a failure.
        if (date == null) return 0L;
        try {
            // parse reads from the start and ignores trailing text, so a value with seconds still
            // parses with the seconds dropped. Lenient parsing is on by default, so out-of-range
            // fields such as month 13 roll over instead of failing.
            return format("yyyy-MM-dd HH:mm").parse(date).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" into milliseconds; -1 when the text does not parse.
     */
    public static long dateToTimeStamp(final @Nullable String date) {
        if (date == null) return -1L;
        try {
            // Subject to the same lenient parsing as getMillisecondFromData, so minute 61 rolls
            // into the next hour.
            return format("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (ParseException e) {
            return -1L;
        }
    }

    /**
     * "yyyy-MM-dd".
     */
    public static @NonNull String timeStampToTimeString(final long millisecond) {
        return getDateFromMillisecond(millisecond);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static @NonNull String formatMillisecond(final long millisecond) {
        return format("yyyy-MM-dd HH:mm:ss").format(new Date(millisecond));
    }
}
