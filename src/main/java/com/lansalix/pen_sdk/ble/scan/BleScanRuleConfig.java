/*
 * Holds scan settings that only the nested Builder can fill: the Builder collects service UUIDs
 * and a timeout, and build() copies them into a new config that has no setters. Values never set
 * keep their defaults, which are null UUIDs and DEFAULT_SCAN_TIME.
 */
package com.lansalix.pen_sdk.ble.scan;

import java.util.UUID;

/**
 * What a scan looks for and for how long. A timeout of 0 or less scans until cancelled.
 */
public class BleScanRuleConfig {

    public static final long DEFAULT_SCAN_TIME = 10000;

    /**
     * Null means no service filter was given; the array is stored as passed, so later changes by
     * the caller show through.
     */
    private UUID[] mServiceUuids = null;
    private long mScanTimeOut = DEFAULT_SCAN_TIME;

    public UUID[] getServiceUuids() {
        return mServiceUuids;
    }

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {

        private UUID[] mServiceUuids = null;
        private long mTimeOut = DEFAULT_SCAN_TIME;

        public Builder setServiceUuids(UUID[] uuids) {
            this.mServiceUuids = uuids;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.mTimeOut = timeOut;
            return this;
        }

        /**
         * Each call makes a fresh config, so one Builder can produce several, and later setter
         * calls don't touch configs already built.
         */
        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mServiceUuids = mServiceUuids;
            config.mScanTimeOut = mTimeOut;
            return config;
        }
    }
}
