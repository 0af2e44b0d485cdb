// Stand-in for the unserved speech SDK: base of the engine configs (context, asset resources).
package com.quavador.lite.config;

import android.content.Context;

import com.quavador.lite.QuavaDor;

import org.json.JSONObject;

public class AIEngineConfig implements Cloneable {
    private String[] assetsResNames;
    private String resFolderName;

    public Context getContext() {
        return QuavaDor.getContext();
    }

    /** Names of asset files the engine copies into the resource directory before use. */
    public void setAssetsResNames(String[] names) {
        assetsResNames = names;
    }

    public String[] getAssetsResNames() {
        return assetsResNames;
    }

    /** Name of an asset folder the engine uses as is. */
    public void setResFolderName(String name) {
        resFolderName = name;
    }

    public String getResFolderName() {
        return resFolderName;
    }

    public JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    public AIEngineConfig clone() throws CloneNotSupportedException {
        return (AIEngineConfig) super.clone();
    }
}
