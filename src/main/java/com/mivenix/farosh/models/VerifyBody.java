/*
 * Pairs a device type with a numeric user id. create logs both values through Timber at info
 * level, then calls the private constructor.
 */
package com.mivenix.farosh.models;

import timber.log.Timber;

public class VerifyBody {
    public String deviceType;
    public long userId;

    private VerifyBody(String deviceType, long userId) {
        this.deviceType = deviceType;
        this.userId = userId;
    }

    public static VerifyBody create(String deviceType, long userId) {

        Timber.i("deviceType=" + deviceType + "--userId=" + userId);
        return new VerifyBody(deviceType, userId);
    }
}
