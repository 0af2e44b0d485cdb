/*
 * Holds one int auto-upload setting and lets it pass between Android components as a Parcelable.
 * Two getter and setter pairs, one with an underscore in its name and one without, read and write
 * the same field, so either pair sees the other's changes.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceConfig implements Parcelable {
    private int auto_upload;

    public int getAuto_upload() {
        return auto_upload;
    }

    public void setAuto_upload(int auto_upload) {
        this.auto_upload = auto_upload;
    }


    /**
     * Protected, so code outside the package and subclasses cannot call this constructor directly.
     * Parcels create instances through CREATOR.
     */
    protected DeviceConfig() {
    }

    /**
     * Reads the single int that writeToParcel writes.
     */
    protected DeviceConfig(Parcel in) {
        auto_upload = in.readInt();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(auto_upload);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceConfig> CREATOR = new Creator<DeviceConfig>() {
        @Override
        public DeviceConfig createFromParcel(Parcel in) {
            return new DeviceConfig(in);
        }

        @Override
        public DeviceConfig[] newArray(int size) {
            return new DeviceConfig[size];
        }
    };

    /**
     * Returns the same field as getAuto_upload.
     */
    public int getAutoUpload() {
        return auto_upload;
    }

    public void setAutoUpload(int auto_upload) {
        this.auto_upload = auto_upload;
    }
}
