/*
 * Carries the result of a device upgrade check, a has-new flag plus version details, across
 * Android Parcels. The outer message and the nested VersionInfo each rebuild themselves from a
 * Parcel through their CREATOR, reading fields in the order writeToParcel wrote them. Neither
 * class has a public constructor or setters, so instances come from unparceling.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceUpgradeMessage implements Parcelable {

    private VersionInfo versionInfo;
    private boolean hasNew;

    protected DeviceUpgradeMessage(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true. This read must stay before readParcelable to match the write order.
        hasNew = in.readByte() != 0;
        // Passes VersionInfo's class loader so the nested CREATOR can be found; a null written by
        // writeParcelable reads back as null.
        versionInfo = in.readParcelable(VersionInfo.class.getClassLoader());
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (hasNew ? 1 : 0));
        dest.writeParcelable(versionInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceUpgradeMessage> CREATOR = new Creator<DeviceUpgradeMessage>() {
        @Override
        public DeviceUpgradeMessage createFromParcel(Parcel in) {
            return new DeviceUpgradeMessage(in);
        }

        @Override
        public DeviceUpgradeMessage[] newArray(int size) {
            return new DeviceUpgradeMessage[size];
        }
    };

    public static class VersionInfo implements Parcelable {
        private String url;
        private String version;
        private String desc;
        private long fileLength;

        /**
         * Reads url, version, desc, then the length as a long, mirroring writeToParcel below;
         * reordering either side shifts every later field.
         */
        protected VersionInfo(Parcel in) {
            url = in.readString();
            version = in.readString();
            desc = in.readString();
            fileLength = in.readLong();
        }

        public String getUrl() {
            return this.url;
        }

        public String getVersion() {
            return this.version;
        }

        public String getDesc() {
            return this.desc;
        }

        public long getFileLength() {
            return fileLength;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(version);
            dest.writeString(desc);
            dest.writeLong(fileLength);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
            @Override
            public VersionInfo createFromParcel(Parcel in) {
                return new VersionInfo(in);
            }

            @Override
            public VersionInfo[] newArray(int size) {
                return new VersionInfo[size];
            }
        };
    }
}
