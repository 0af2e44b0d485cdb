// Stand-in for the unserved speech SDK: JSON helper.
package com.quavador.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    /** Puts a value, logging instead of throwing when JSON refuses it. */
    public static void putQuietly(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.e("JSONUtil", "putQuietly " + key + ": " + e);
        }
    }
}
