/*
 * Holds resource, lua and vocab base directories plus a reference-decoding flag for the local
 * semantic engine. toJson expands each set directory into the fixed sub-paths the engine is given,
 * and the flag is kept only in its field, not in the JSON.
 */
package com.quavador.lite.config;

import android.text.TextUtils;

import com.quavador.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建本地语义引擎的配置类
 *
 */
public class LocalSemanticConfig extends AIEngineConfig {
    public static final String TAG = "SemanticConfig";
    private String resPath;
    private String luaPath;
    private String vocabPath;
    private boolean isUseRefText = false;

    /**
     * 获取当前是否使用参考解码。
     * @return 如果使用参考解码返回true，否则返回false。
     */
    public boolean isUseRefText() {
        return isUseRefText;
    }

    /**
     * 设置是否使用参考解码。
     * @param isUseRefText true表示使用参考解码，false表示不使用参考解码。
     */
    public void setUseRefText(boolean isUseRefText) {
        this.isUseRefText = isUseRefText;
    }

    /**
     * 设置语义资源目录
     *
     * @param res 资源目录的路径
     */
    public void setResPath(String res) {
        // A null or empty argument is logged and ignored, so any path set earlier stays in place;
        // the lua and vocab setters work the same way.
        if (TextUtils.isEmpty(res)) {
            Log.e(TAG, "Invalid ebnfFile");
            return;
        }

        this.resPath = res;
    }

    /**
     * 获取语义资源目录
     *
     * @return 资源目录路径
     */
    public String getResPath() {
        return resPath;
    }

    public String getLuaPath() {
        return luaPath;
    }

    /**
     * 设置lua文件
     *
     * @param lua lua文件的路径
     */
    public void setLuaPath(String lua) {
        if (TextUtils.isEmpty(lua)) {
            Log.e(TAG, "Invalid luaFile");
            return;
        }
        this.luaPath = lua;
    }

    /**
     * 获取语义词表文件
     */
    public String getVocabPath() {
        return vocabPath;
    }

    /**
     * 设置词表文件
     */
    public void setVocabPath(String path) {
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "Invalid vocabFile");
            return;
        }

        this.vocabPath = path;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Each key is written only when its field holds a non-empty value, so the JSON may
            // have zero to three keys.
            if (!TextUtils.isEmpty(resPath)) {
                // For example, resPath "/sdcard/res" is written as "/sdcard/res/semantic".
                json.put("resPath", resPath + "/semantic");
            }
            if (!TextUtils.isEmpty(luaPath)) {
                // Three files in the same directory are joined into one comma-separated string,
                // e.g. luaPath "/a" becomes "/a/semantic.lub,/a/res.lub,/a/core.lub".
                json.put("luaPath", luaPath + "/semantic.lub,"+luaPath+"/res.lub,"+luaPath+"/core.lub");
            }
            if (!TextUtils.isEmpty(vocabPath)) {
                // For example, vocabPath "/v" is written as "/v/semantic/lex/vocabs".
                json.put("vocabPath", vocabPath +"/semantic/lex/vocabs");
            }

        } catch (JSONException ex) {
            // A JSON error is printed and the keys added before it are still returned.
            ex.printStackTrace();
        }
        return json;
    }

    @Override
    public LocalSemanticConfig clone() throws CloneNotSupportedException {
        return (LocalSemanticConfig) super.clone();
    }

    @Override
    public String toString() {
        return "LocalSemanticConfig{" +
                "resPath='" + resPath + '\'' +
                ", luaPath='" + luaPath + '\'' +
                ", vocabPath='" + vocabPath + '\'' +
                '}';
    }
}
