package com.mivenix.farosh.models;

/**
 * Reports a device download or update: an int progress and status, a force-update flag and a
 * version string. The flag's accessors are named getIsForceUpdate and setIsForceUpdate, but the
 * field itself is isForceUpdating. The class has no setter for version.
 */
public class DeviceDownStatus {
    private int progress;
    private int status;

    public String getVersion() {
        return version;
    }

    private int isForceUpdating;
    private String version;

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public int getIsForceUpdate() {
        return isForceUpdating;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIsForceUpdate(int isForceUpdate) {
        this.isForceUpdating = isForceUpdate;
    }
}
