/*
 * Static helpers that read device, network and app facts through Android system services. They
 * return plain values, mostly strings that fall back to "" or "NONE" instead of null. They keep no
 * state, so every call queries the system again. The last two helpers convert dp to pixels and dim
 * an activity window.
 */
package com.mivenix.farosh.models.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Facts about the phone, its network and the app's state, for tracking and UI.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * The device's ANDROID_ID, or "" when there is none.
     */
    public static @NonNull String getDeviceId(final @NonNull Context context) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString returns null when the value is absent. Mapping that to ""
        // keeps the @NonNull contract, so callers test for "" rather than null.
        return id == null ? "" : id;
    }

    /**
     * The Android release, e.g. "14".
     */
    public static @NonNull String getSystemVersion() {
        // RELEASE is a display string, not the API level, so numeric version checks belong on
        // Build.VERSION.SDK_INT.
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * The phone model, e.g. "Pixel 7".
     */
    public static @NonNull String getSystemModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * "WIFI", "MOBILE", another connection type's name, or "NONE" without a connection.
     */
    @SuppressWarnings("deprecation")
    public static @NonNull String getNetType(final @NonNull Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Connection is checked before the type, so a network that exists but is not connected
        // reports NONE, as does a missing ConnectivityManager.
        if (info == null || !info.isConnected()) return "NONE";
        // Uppercasing lets callers compare directly with "WIFI" and "MOBILE".
        return info.getTypeName() == null ? "NONE" : info.getTypeName().toUpperCase();
    }

    /**
     * The mobile network operator's name, or "" when unknown.
     */
    public static @NonNull String getOperator(final @NonNull Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The first IPv4 address of the device that is not loopback, or "" when there is none.
     */
    public static @NonNull String getIp(final @NonNull Context context) {
        try {
            // Walks the interfaces and their addresses in enumeration order and returns the first
            // match. With both Wi-Fi and mobile data up, the result depends on that order. A null
            // enumeration or an exception ends in the catch below and gives "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no address
        }
        return "";
    }

    /**
     * Whether GPS or network location is on.
     */
    public static boolean isLocationEnable(final @NonNull Context context) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        // Either provider is enough: with GPS off but network location on, the result is true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Whether the app's process is in the foreground.
     */
    public static boolean isOnForground(final @NonNull Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        // getRunningAppProcesses may return null. That case and a missing ActivityManager both
        // count as not in the foreground.
        final List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches the process whose name equals the package name, which is the app's default
            // process. A separate process with another name is not checked.
            if (context.getPackageName().equals(process.processName)) {
                // Only IMPORTANCE_FOREGROUND counts; a merely visible process, such as
                // IMPORTANCE_VISIBLE, returns false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static int dip2px(final @NonNull Context context, final float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28 px. For -10 dp the cast truncates toward
        // zero and gives -27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Dims the activity's window behind a popup: 1 is no dimming.
     */
    public static void setBackgroundAlpha(final @NonNull Activity activity, final float alpha) {
        final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        // The new alpha takes effect only when the params are handed back through setAttributes.
        activity.getWindow().setAttributes(params);
    }
}
