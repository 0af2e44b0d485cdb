/*
 * Holds the values parsed from one BLE advertisement in private fields that have no setters, so
 * they are fixed once constructed. It can cross Android component boundaries as a Parcelable, with
 * writeToParcel and the Parcel constructor mirroring each other field for field. Equality and
 * hashing look only at the device's identity fields, so repeated scan results for the same unit
 * collapse together in sets and maps even when signal strength or MAC differ.
 */
package com.lansalix.pen_sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.lansalix.Constants;

import java.util.Locale;
import java.util.Objects;

/**
 * BLE的广播解析
 */
public class BleDevice implements Parcelable {

    //蓝牙名称
    private String name;
    //mac信息
    private String macAddress;
    //信号强度
    private int rssi;
    //厂商码
    private long manufacturerCode;
    //机型码
    private long projectCode;
    //版本号
    private String versionName;
    //序列号
    private String serialNumber;
    //绑定信息
    private long bindInfo;
    //接口版本
    private int portVersion;


    public BleDevice(String name, String macAddress, int rssi, long manufacturerCode, long projectCode, String versionName, String serialNumber, long bindInfo, int portVersion) {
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

    /**
     * Copies each field through the getters. Sharing the String references is harmless because
     * String is immutable. A null argument throws NullPointerException at the first getter call.
     */
    public BleDevice(BleDevice bleDevice) {
        this.name = bleDevice.getName();
        this.macAddress = bleDevice.getMacAddress();
        this.rssi = bleDevice.getRssi();
        this.manufacturerCode = bleDevice.getManufacturerCode();
        this.projectCode = bleDevice.getProjectCode();
        this.versionName = bleDevice.getVersionName();
        this.serialNumber = bleDevice.getSerialNumber();
        this.bindInfo = bleDevice.getBindInfo();
        this.portVersion = bleDevice.getPortVersion();
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, string, int, long, long, string,
     * string, long, int. Any reorder or added field must be mirrored in both places, or values
     * shift into the wrong fields.
     */
    protected BleDevice(Parcel in) {
        name = in.readString();
        macAddress = in.readString();
        rssi = in.readInt();
        manufacturerCode = in.readLong();
        projectCode = in.readLong();
        versionName = in.readString();
        serialNumber = in.readString();
        bindInfo = in.readLong();
        portVersion = in.readInt();
    }

    /**
     * Parcelable requires this; the framework uses it to rebuild single instances and arrays when
     * unparcelling.
     */
    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public long getManufacturerCode() {
        return manufacturerCode;
    }

    public Constants.Manufacturer getManufacturer() {
        return Constants.Manufacturer.find(manufacturerCode);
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
     * Identity rests on manufacturer code, project code, version name and serial number only;
     * name, MAC, RSSI, bind info and port version are ignored. So two scans of one unit at RSSI
     * -40 and -70 are equal, as are two records with the same four values but different MACs. Null
     * strings are compared through Objects.equals without throwing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BleDevice)) return false;

        BleDevice that = (BleDevice) o;

        return getManufacturerCode() == that.getManufacturerCode() &&
                getProjectCode() == that.getProjectCode() &&
                Objects.equals(getVersionName(), that.getVersionName()) &&
                Objects.equals(getSerialNumber(), that.getSerialNumber());
    }

    /**
     * Hashes the same four fields equals compares, so equal devices always produce equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getManufacturerCode(), getProjectCode(), getVersionName(), getSerialNumber());
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the default locale, so the %d values may print with locale-specific digits.
        return String.format(
                Locale.getDefault(),
                "BleDevice{name='%s', macAddress='%s', rssi=%d, manufacturerCode=%d, projectCode=%d, versionName='%s', serialNumber='%s', bindInfo=%d, portVersion=%d}",
                name,
                macAddress,
                rssi,
                manufacturerCode,
                projectCode,
                versionName,
                serialNumber,
                bindInfo,
                portVersion
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is a contract with the Parcel constructor; keep the two sequences
     * identical.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(macAddress);
        dest.writeInt(rssi);
        dest.writeLong(manufacturerCode);
        dest.writeLong(projectCode);
        dest.writeString(versionName);
        dest.writeString(serialNumber);
        dest.writeLong(bindInfo);
        dest.writeInt(portVersion);
    }

}
