// Stand-in for the unserved speech SDK: its global state (context, extra settings, recorder type).
package com.quavador.lite;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QuavaDor {
    /** Recorder (microphone array) type used when an engine config names none; -1 = not set. */
    public static int RecoderType = -1;
    /** One-shot cache time in ms, set from the last wakeup config parsed. */
    public static int oneShotCacheTime;

    private static Context sContext;
    private static final Map<String, String> sConfig = new ConcurrentHashMap<>();

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void addConfig(String key, String value) {
        if (key == null) return;
        if (value == null) sConfig.remove(key);
        else sConfig.put(key, value);
    }

    public static String getConfig(String key) {
        return key == null ? null : sConfig.get(key);
    }
}
