package com.lansalix.pen_sdk;

/**
 * The SDK's resource ids; its strings live in the app's resources.
 */
public final class R {

    private R() {
    }

    public static final class string {
        public static final int open_location = com.mivenix.farosh.R.string.open_location;
        public static final int ble_not_support = com.mivenix.farosh.R.string.ble_not_support;

        private string() {
        }
    }
}
