/*
 * Reads battery data from a heartbeat package with confirm type 3. The JSON keys volume, voltage
 * and charging fill the level, voltage and charging flag.
 */
package com.torsatec.penblesdk.entity.bean.wifipkg.response;

import androidx.annotation.NonNull;

import org.json.JSONException;

public class HeartbeatPing extends BaseRspPkgBean {
    private int batteryLevel;
    private int batteryVoltage;
    private boolean charging;


    public HeartbeatPing(byte[] pkgBytes) {
        super(pkgBytes);

        try {
            if (null != json) {
                // The volume key fills batteryLevel. Any missing key leaves its field at 0 or
                // false.
                if (json.has("volume")) batteryLevel = json.getInt("volume");
                if (json.has("voltage")) batteryVoltage = json.getInt("voltage");
                // charging is true only when the value is exactly 1. Any other number gives false.
                if (json.has("charging")) charging = json.getInt("charging") == 1;
            }
        } catch (JSONException e) {
            // A non-numeric value for any of the three keys raises JSONException, rethrown
            // unchecked.
            throw sneakyThrow(e);
        }
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public boolean isCharging() {
        return charging;
    }

    @NonNull
    @Override
    public String toString() {
        return "HeartbeatPing{" +
                "batteryLevel=" + batteryLevel +
                ", batteryVoltage=" + batteryVoltage +
                ", charging=" + charging +
                "} " + super.toString();
    }

    @Override
    public int getBleConfirmType() {
        return 3;
    }

    /** Rethrows the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
