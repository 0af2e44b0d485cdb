/*
 * Read-only holder of an update's size, content and version strings; nothing here assigns them, so
 * they default to null.
 */
package com.mivenix.farosh.models;

public class DeviceUpdateInfo {
    private String size;
    private String updateContent;
    private String version;

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }

    public String getUpdateContent() {
        return updateContent;
    }
}
