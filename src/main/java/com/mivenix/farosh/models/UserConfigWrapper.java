/*
 * Write-only body; the caller serializes the UserConfig to a string before calling setConfig.
 */
package com.mivenix.farosh.models;

/**
 * Body of the user config request: the whole UserConfig as one JSON string.
 */
public class UserConfigWrapper {
    private String config;

    public void setConfig(String config) {
        this.config = config;
    }
}
