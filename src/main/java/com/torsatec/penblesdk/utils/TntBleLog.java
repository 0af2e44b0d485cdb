/*
 * Wraps android.util.Log so that every call passes one gate, the global switch plus a minimum
 * level. The warn and error variants build their message through format, which only runs
 * String.format when arguments are present and falls back to the raw pattern if formatting throws.
 * A logging call therefore never fails because of its message.
 */
package com.torsatec.penblesdk.utils;

import android.util.Log;

/**
 * SDK log: android.util.Log behind a switch and a minimum level (android.util.Log levels).
 */
public class TntBleLog {

    public static boolean logEnabled = true;
    /**
     * Compared with the android.util.Log constants, which rise from VERBOSE to ERROR; for example,
     * setting WARN drops v, d and i.
     */
    public static int logLevel = Log.VERBOSE;

    private TntBleLog() {
    }

    private static boolean on(int level) {
        return logEnabled && level >= logLevel;
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "";
        }
        // With no arguments the pattern is returned untouched, so a message containing a literal %
        // is logged as it is.
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (Exception e) {
            return fmt;
        }
    }

    public static void v(String tag, String msg) {
        // A null message is logged as the text "null".
        if (on(Log.VERBOSE)) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (on(Log.DEBUG)) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (on(Log.INFO)) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String fmt, Object... args) {
        if (on(Log.WARN)) Log.w(tag, format(fmt, args));
    }

    public static void w(String tag, Throwable t) {
        if (on(Log.WARN)) Log.w(tag, t);
    }

    public static void w(String tag, Throwable t, String fmt, Object... args) {
        if (on(Log.WARN)) Log.w(tag, format(fmt, args), t);
    }

    public static void e(String tag, String fmt, Object... args) {
        if (on(Log.ERROR)) Log.e(tag, format(fmt, args));
    }

    public static void e(String tag, Throwable t) {
        // The throwable's own string becomes the message, and the stack trace follows it.
        if (on(Log.ERROR)) Log.e(tag, String.valueOf(t), t);
    }

    public static void e(String tag, Throwable t, String fmt, Object... args) {
        if (on(Log.ERROR)) Log.e(tag, format(fmt, args), t);
    }
}
