/*
 * Holds a reference text and turns it into a JSON object under the key refText; toString gives
 * that JSON as text, and clone returns the copy made by the parent class.
 */
package com.quavador.lite.param;

import android.text.TextUtils;

import com.quavador.common.JSONUtil;

import org.json.JSONObject;

public class LocalSemanticParams extends SpeechParams {
    public static final String KEY_REF_TEXT = "refText";
    protected JSONObject jsonObject;
    private String refText = "";

    public String getRefText() {
        return refText;
    }

    public void setRefText(String refText) {
        this.refText = refText;
    }

    @Override
    public JSONObject toJSON() {
        // A new object is built on every call, so the field holds only the latest result and never
        // keeps keys from an earlier call.
        jsonObject = new JSONObject();
        // With refText null or empty, no key is added and toString gives {}.
        if (!TextUtils.isEmpty(refText)) {
            JSONUtil.putQuietly(jsonObject, KEY_REF_TEXT, refText);
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    @Override
    public LocalSemanticParams clone() throws CloneNotSupportedException {
        return (LocalSemanticParams) super.clone();
    }
}
