// Stand-in for the unserved speech SDK: reads a cloud recognition result
// {"eof":0|1, "result":{"rec":"...", "pinyin":"..."}} and adds the accumulated "allText".
package com.quavador.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONResultParser {
    private JSONObject json;
    private JSONObject result;

    public JSONResultParser(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            Log.e("JSONResultParser", "not a JSON result: " + text);
            json = new JSONObject();
        }
        result = json.optJSONObject("result");
        if (result == null) {
            result = new JSONObject();
            JSONUtil.putQuietly(json, "result", result);
        }
    }

    public int getEof() {
        return json.optInt("eof", 0);
    }

    public String getText() {
        return result.optString("rec", "");
    }

    public String getPinyin() {
        return result.optString("pinyin", "");
    }

    public String getAllText() {
        return result.optString("allText", "");
    }

    public void setAllText(String allText) {
        JSONUtil.putQuietly(result, "allText", allText);
    }

    /** Puts the text and pinyin of the last partial result into this (final) result. */
    public void setRecPinyinWhenLast(String rec, String pinyin) {
        JSONUtil.putQuietly(result, "rec", rec);
        JSONUtil.putQuietly(result, "pinyin", pinyin);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
