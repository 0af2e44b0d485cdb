/*
 * Shows toasts through one shared static Toast: the first call creates it with that call's context
 * and duration, and every later call only replaces the text and shows it again. Because of that
 * reuse, a newer message replaces the visible one instead of queuing, and the duration chosen on
 * the first call stays for all later calls, whatever method or duration argument they use.
 */
package com.mivenix.farosh.libs.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 描述：Toast统一管理
 */
public class ToastUtils {

    /**
     * Throwing keeps the class uninstantiable even through reflection.
     */
    private ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Created lazily by whichever method runs first and never reset, so it keeps that first
     * context while the class stays loaded.
     */
    private static Toast toast;
    public static boolean isShow = true;

    /**
     * 显示Toast
     *
     * @param context 上下文
     * @param message 显示的内容-字符串
     */
    public static void showShort(Context context, CharSequence message) {
        if (toast == null) {
            // Created with null text, then filled by setText; the CharSequence overload of setText
            // applies here.
            toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
            toast.setText(message);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * 显示Toast
     *
     * @param context 上下文
     * @param message 显示的内容-资源文件
     */
    public static void showShort(Context context, int message) {
        if (toast == null) {
            toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
            // The int overload of setText treats message as a string resource id.
            toast.setText(message);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * 长时间显示Toast
     *
     * @param context 上下文
     * @param message 显示的内容-字符串
     */
    public static void showLong(Context context, CharSequence message) {
        if (toast == null) {
            toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
            toast.setText(message);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * 长时间显示Toast
     *
     * @param context 上下文
     * @param message 显示的内容-资源文件
     */
    public static void showLong(Context context, int message) {
        if (toast == null) {
            toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
            toast.setText(message);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param context  上下文
     * @param message  显示的内容-字符串
     * @param duration 显示时长
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (toast == null) {
            // Only this first creation uses duration; e.g. show(ctx, "a", Toast.LENGTH_SHORT) then
            // show(ctx, "b", Toast.LENGTH_LONG) still shows "b" for the short time.
            toast = Toast.makeText(context, null, duration);
            toast.setText(message);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param context  上下文
     * @param message  显示的内容-资源文件
     * @param duration 显示时长
     */
    public static void show(Context context, int message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, null, duration);
            toast.setText(message);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    public static void makeText(Context context, String message, int Toast_Duration) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast_Duration);
            toast.setText(message);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
}
