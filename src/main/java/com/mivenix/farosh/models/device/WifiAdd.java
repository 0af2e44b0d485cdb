/*
 * Holds a Wi-Fi SSID and a result string, exposed only through getters.
 */
package com.mivenix.farosh.models.device;

public class WifiAdd {
    private String ssid;
    private String result;

    public String getSsid() {
        return ssid;
    }

    public String getResult() {
        return result;
    }
}
