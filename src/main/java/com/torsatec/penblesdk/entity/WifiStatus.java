/*
 * Maps the integer Wi-Fi state codes 0 to 3 to typed values, and getStatus turns each back into
 * its code.
 */
package com.torsatec.penblesdk.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public enum WifiStatus {
    TURNING_OFF(0),
    OFF(1),
    TURNING_ON(2),
    ON(3),
    NONE(4),
    ;
    private int status;

    WifiStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    /**
     * Codes outside 0 to 3 give NONE. That includes 4, NONE's own code, so
     * findStatus(x.getStatus()) returns x for every constant.
     */
    public static WifiStatus findStatus(@Status int status) {
        switch (status) {
            case 0:
                return TURNING_OFF;
            case 1:
                return OFF;
            case 2:
                return TURNING_ON;
            case 3:
                return ON;
            default:
                return NONE;
        }
    }
}
