/*
 * Holds the path to a res.bin resource for the local ASRPP engine and writes it into a JSON object
 * for engine creation.
 */
package com.quavador.lite.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建本地ASRPP引擎的配置类
 *
 */
public class LocalAsrppConfig extends AIEngineConfig {

    private String resBinPath; // res.bin资源路径

    public void setResBinPath(String path){
        resBinPath = path;
    }
    public String getResBinPath(){
        return resBinPath;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null or empty path leaves the key out, so an unset config yields an empty JSON
            // object.
            if (!TextUtils.isEmpty(resBinPath)) {
                json.put("resBinPath", resBinPath);
            }
        } catch (JSONException ex) {
            // On a JSON error, the trace is printed and whatever was added is still returned.
            ex.printStackTrace();
        }
        return json;
    }

    @Override
    public LocalAsrppConfig clone() throws CloneNotSupportedException {
        return (LocalAsrppConfig) super.clone();
    }
}
