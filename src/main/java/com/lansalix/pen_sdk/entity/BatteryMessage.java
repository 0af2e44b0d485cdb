/*
 * Mutable holder that pairs a battery value with a charging flag. The constructor sets both, and
 * each setter replaces one of them in place with no range check.
 */
package com.lansalix.pen_sdk.entity;

public class BatteryMessage {
    private int battery;
    private boolean inCharge;

    public BatteryMessage(int battery, boolean inCharge) {
        this.battery = battery;
        this.inCharge = inCharge;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isInCharge() {
        return inCharge;
    }

    public void setInCharge(boolean inCharge) {
        this.inCharge = inCharge;
    }

}
