/*
 * Holds the signed-in user's id, profile fields and three nested settings objects. extension,
 * config and deviceConfig can each be null until they are set or filled by deserialization.
 */
package com.mivenix.farosh.models;

/**
 * The signed-in user as the server returns it and as it is kept (as JSON) in the "user"
 * preference; extension holds the app-side settings.
 */
public class User {
    private long userId;
    private String nickName;
    private String avatar;
    private UserExtension extension;
    /**
     * Replaced as a whole by setConfig. UserConfigWrapper sends a UserConfig to the server as one
     * JSON string.
     */
    private UserConfig config;
    private DeviceConfig deviceConfig;

    public User() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * URL of the avatar picture.
     */
    public String getAvatar() {
        return avatar;
    }

    public UserExtension getExtension() {
        return extension;
    }

    public void setExtension(UserExtension extension) {
        this.extension = extension;
    }

    public UserConfig getConfig() {
        return config;
    }

    public void setConfig(UserConfig config) {
        this.config = config;
    }

    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }
}
