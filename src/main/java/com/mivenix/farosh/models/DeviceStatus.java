/*
 * Holds device properties: firmware, volume, mute, battery, storage figures and names. It also
 * maps the outcome of a volume or mute change to a success or failure string resource. The numeric
 * values are boxed Integers, so null means the device gave no value.
 */
package com.mivenix.farosh.models;

import com.mivenix.farosh.R;

public class DeviceStatus {


    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    private String firmware;
    private Integer volume;
    private Integer mute;

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    private Integer battery;


    /**
     * Unboxes the Integer, so calling it before volume is set throws NullPointerException. getMute
     * returns the boxed value and can return null.
     */
    public int getVolume() {
        return volume;
    }


    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    public Integer getMute() {
        return mute;
    }

    public void setMute(Integer mute) {
        this.mute = mute;
    }

    /**
     * Returns a string resource id rather than text. When both values are null, it returns the
     * failure string. A non-null volume decides the result on its own, whatever mute holds. Only
     * when volume is null does mute decide. Any value of 0 or more means success. For example,
     * volume -1 with mute 1 gives set_fail, and a null volume with mute 0 gives set_success.
     */
    public int convertDevicePropertyResponse() {
        if (volume == null && mute == null) {
            return R.string.set_fail;
        }
        if (volume != null) {
            if (volume >= 0) {
                return R.string.set_success;
            } else {
                return R.string.set_fail;
            }
        }

        // Reached only when volume is null and mute is not, so unboxing mute here cannot throw.
        if (mute >= 0) {
            return R.string.set_success;
        } else {
            return R.string.set_fail;
        }
    }

    /**
     * The storage figures, model name and device name have getters but no setters in this class.
     */
    private Integer freeStorage;
    private Integer totalStorage;

    public Integer getFreeStorage() {
        return freeStorage;
    }

    public Integer getTotalStorage() {
        return totalStorage;
    }

    public String getModelName() {
        return modelName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    private String modelName;

    private String deviceName;
}
