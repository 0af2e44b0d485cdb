/*
 * Holds one pen device as found by a scan and carries it between Android components as a
 * Parcelable. Equality and hashing use only four identity fields: manufacturer code, project code,
 * version name and serial number. So the same device seen again with a new signal strength or
 * address compares equal. The copy constructor and the Parcel constructor fill every field, the
 * latter in the order writeToParcel emits them.
 */
package com.torsatec.penblesdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.Constants;

import java.util.Locale;
import java.util.Objects;

public class BleDevice implements Parcelable {
    private final String name;
    private final String macAddress;
    private final int rssi;//强度
    /**
     * Raw code as received; getManufacturer maps it to a Constants.Manufacturer through find.
     */
    private final int manufacturerCode;
    private final long projectCode;
    private final String versionName;
    private final String serialNumber;
    private final long bindInfo;
    private final int portVersion;

    public BleDevice(String name, String macAddress, int rssi, int manufacturerCode, long projectCode, String versionName, String serialNumber, long bindInfo, int portVersion) {
        this.name = name;
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.manufacturerCode = manufacturerCode;
        this.projectCode = projectCode;
        this.versionName = versionName;
        this.serialNumber = serialNumber;
        this.bindInfo = bindInfo;
        this.portVersion = portVersion;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public long getProjectCode() {
        return projectCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getBindInfo() {
        return bindInfo;
    }

    public int getPortVersion() {
        return portVersion;
    }

    /**
     * Resolved on each call from manufacturerCode rather than stored, so it always agrees with the
     * raw code.
     */
    public Constants.Manufacturer getManufacturer() {
        return Constants.Manufacturer.find(manufacturerCode);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof BleDevice)) {
            return false;
        }

        BleDevice device = (BleDevice) obj;

        // name, macAddress, rssi, bindInfo and portVersion are left out. Two scan results with
        // rssi -60 and -75 but the same four identity values are equal. Objects.equals accepts
        // versionName or serialNumber being null on both sides.
        return getManufacturerCode() == device.getManufacturerCode()
                && getProjectCode() == device.getProjectCode()
                && Objects.equals(getVersionName(), device.getVersionName())
                && Objects.equals(getSerialNumber(), device.getSerialNumber())
                ;
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields equals compares, so equal devices share a hash code, e.g.
        // when scan results are deduplicated in a HashSet.
        return Objects.hash(getManufacturerCode(), getProjectCode(), getVersionName(), getSerialNumber());
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the default locale, so numbers can come out in locale-specific digits; meant for
        // logs, not for parsing.
        return String.format(Locale.getDefault(), "BleDevice{name='%s', macAddress='%s', rssi=%d, manufacturerCode=%d, projectCode=%d, versionName='%s', serialNumber='%s', bindInfo=%d, portVersion=%d}",
                name, macAddress, rssi, manufacturerCode, projectCode, versionName, serialNumber, bindInfo, portVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor field for field. A
     * field added in one place only would shift every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.macAddress);
        dest.writeInt(this.rssi);
        dest.writeInt(this.manufacturerCode);
        dest.writeLong(this.projectCode);
        dest.writeString(this.versionName);
        dest.writeString(this.serialNumber);
        dest.writeLong(this.bindInfo);
        dest.writeInt(this.portVersion);
    }

    /**
     * Copies each value, including the String references; Strings are immutable, so the copy
     * cannot change through the original.
     */
    public BleDevice(BleDevice copy) {
        name = copy.getName();
        macAddress = copy.getMacAddress();
        rssi = copy.getRssi();
        manufacturerCode = copy.getManufacturerCode();
        projectCode = copy.getProjectCode();
        versionName = copy.getVersionName();
        serialNumber = copy.getSerialNumber();
        bindInfo = copy.getBindInfo();
        portVersion = copy.getPortVersion();
    }

    protected BleDevice(Parcel in) {
        this.name = in.readString();
        this.macAddress = in.readString();
        this.rssi = in.readInt();
        this.manufacturerCode = in.readInt();
        this.projectCode = in.readLong();
        this.versionName = in.readString();
        this.serialNumber = in.readString();
        this.bindInfo = in.readLong();
        this.portVersion = in.readInt();
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor, and
     * newArray only allocates an empty array.
     */
    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel source) {
            return new BleDevice(source);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
