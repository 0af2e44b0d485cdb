/*
 * Holds three required string settings, built through a Builder whose setters each return the
 * builder so calls can be chained. The constructor copies the builder's fields and rejects any
 * null or empty value, so every instance has all three set, and none can be changed afterwards.
 */
package com.quavador.lite.vprint;

import android.text.TextUtils;

public class VprintConfig {

    private String vprintResBin;
    private String asrppResBin;
    private String vprintModelPath;

    /**
     * Private, so instances come only from Builder.create. The checks run in field order, so when
     * several values are missing the exception names the first.
     */
    private VprintConfig(Builder builder) {
        this.vprintResBin = builder.mVprintResBin;
        this.asrppResBin = builder.mAsrppResBin;
        this.vprintModelPath = builder.mVprintModelPath;

        if (TextUtils.isEmpty(this.vprintResBin)) {
            throw new IllegalArgumentException("Vprint config is invalid, lost vprintResBin");
        }

        if (TextUtils.isEmpty(this.asrppResBin)) {
            throw new IllegalArgumentException("Vprint config is invalid, lost asrppResBin");
        }

        if (TextUtils.isEmpty(this.vprintModelPath)) {
            throw new IllegalArgumentException("Vprint config is invalid, lost vprintModelPath");
        }
    }

    public String getVprintResBin() {
        return vprintResBin;
    }

    public String getAsrppResBin() {
        return asrppResBin;
    }

    public String getVprintModelPath() {
        return vprintModelPath;
    }

    public static class Builder {

        private String mVprintResBin;
        private String mAsrppResBin;
        private String mVprintModelPath;

        public Builder setVprintResBin(String vprintResBin) {
            this.mVprintResBin = vprintResBin;
            return this;
        }

        public Builder setAsrppResBin(String asrppResBin) {
            this.mAsrppResBin = asrppResBin;
            return this;
        }

        public Builder setVprintModelPath(String vprintModelPath) {
            this.mVprintModelPath = vprintModelPath;
            return this;
        }


        /**
         * Throws IllegalArgumentException when any value is missing; the builder keeps its fields,
         * so it can be filled in and create called again.
         */
        public VprintConfig create() {
            return new VprintConfig(this);
        }
    }
}
