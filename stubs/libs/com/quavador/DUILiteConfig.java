// Stand-in for the unserved speech SDK: the product keys and options DUILiteSDK.init authorises with.
package com.quavador;

import java.util.HashMap;
import java.util.Map;

public class DUILiteConfig {
    private final String apiKey;
    private final String productId;
    private final String productKey;
    private final String productSecret;
    private int authTimeout = 5000;
    private boolean logOpen;
    private final Map<String, String> extraParameter = new HashMap<>();

    public DUILiteConfig(String apiKey, String productId, String productKey, String productSecret) {
        this.apiKey = apiKey;
        this.productId = productId;
        this.productKey = productKey;
        this.productSecret = productSecret;
    }

    public void setAuthTimeout(int ms) {
        authTimeout = ms;
    }

    public int getAuthTimeout() {
        return authTimeout;
    }

    public void openLog() {
        logOpen = true;
    }

    public boolean isLogOpen() {
        return logOpen;
    }

    public void setExtraParameter(String key, String value) {
        extraParameter.put(key, value);
    }

    public String getExtraParameter(String key) {
        return extraParameter.get(key);
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductSecret() {
        return productSecret;
    }

    /** Names the product; the keys are not printed. */
    @Override
    public String toString() {
        return "DUILiteConfig{productId='" + productId + "', authTimeout=" + authTimeout
                + ", extra=" + extraParameter.keySet() + "}";
    }
}
