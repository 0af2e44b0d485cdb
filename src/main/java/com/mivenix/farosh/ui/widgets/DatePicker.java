/*
 * Shows a DatePickerDialog bounded by start and end, then, when showSpecificTime is true, a
 * 24-hour TimePickerDialog, and passes the result to the handler as formatted text. Both bounds
 * are parsed once in the constructor; a bound that fails to parse becomes 0 and is then left
 * unset.
 */
package com.mivenix.farosh.ui.widgets;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date (and, with showSpecificTime, a time) between start and end, both
 * "yyyy-MM-dd HH:mm", and hands the choice to the callback as "yyyy-MM-dd HH:mm".
 */
public class DatePicker {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    public interface ResultHandler {
        void handle(String time);
    }

    private final Context context;
    private final String title;
    private final ResultHandler handler;
    private final long start;
    private final long end;
    private boolean specificTime = true;
    private boolean isLoop = true;
    private boolean dayIsLoop = true;
    private boolean monIsLoop = true;
    private DatePickerDialog dialog;

    public DatePicker(Context context, String title, ResultHandler handler, String start, String end) {
        this.context = context;
        this.title = title;
        this.handler = handler;
        this.start = parse(start, FORMAT);
        this.end = parse(end, FORMAT);
    }

    /**
     * Null or unparsable text yields 0, which callers treat as no bound.
     */
    private static long parse(String text, String format) {
        try {
            Date d = new SimpleDateFormat(format, Locale.CHINA).parse(text);
            return d == null ? 0 : d.getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public void showSpecificTime(boolean show) {
        this.specificTime = show;
    }

    public void setIsLoop(boolean loop) {
        this.isLoop = loop;
    }

    public void setDayIsLoop(boolean loop) {
        this.dayIsLoop = loop;
    }

    public void setMonIsLoop(boolean loop) {
        this.monIsLoop = loop;
    }

    /** Opens the picker on the given time ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm"), kept in range. */
    public void show(String time) {
        // Text longer than ten characters is read with its time part; anything else is read as a
        // date only, so a date-only string opens at midnight.
        long selected = time != null && time.length() > 10 ? parse(time, FORMAT) : parse(time, "yyyy-MM-dd");
        // Clamped into range. With no start and an unparsable time, the calendar opens at the
        // epoch.
        if (selected < start) selected = start;
        if (end > 0 && selected > end) selected = end;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selected);
        // Both callbacks share this calendar. The date pick keeps the opening hour and minute, and
        // the time dialog then shows them as its initial values.
        dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            calendar.set(year, month, day);
            if (specificTime) {
                new TimePickerDialog(context, (v, hour, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    deliver(calendar);
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            } else {
                // Without the time step the result is that day at 00:00.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                deliver(calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        // A bound of 0 is skipped, leaving the picker open on that side.
        if (start > 0) dialog.getDatePicker().setMinDate(start);
        if (end > 0) dialog.getDatePicker().setMaxDate(end);
        dialog.show();
    }

    private void deliver(Calendar calendar) {
        if (handler != null) {
            // Seconds and milliseconds left from the opening time are dropped by the format.
            handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime()));
        }
    }
}
