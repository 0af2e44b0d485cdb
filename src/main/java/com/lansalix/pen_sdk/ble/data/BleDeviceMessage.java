/*
 * Parses a scanned device's advertisement record into a serial number, a bound flag, a user id and
 * a name, and travels between Android components as a Parcelable. The constructor turns the scan
 * record into hex text. It then reads the fields either from just after one of two marker strings
 * or from fixed offsets. Any parsing error is swallowed, so fields not yet set stay null or false.
 * The Parcel constructor must read the fields in the same order that writeToParcel writes them.
 */
package com.lansalix.pen_sdk.ble.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.utils.HexUtil;

/**
 * <p>描述：获取设备的信息</p>
 */
public class BleDeviceMessage implements Parcelable {
    private BleDevice bleDevice;
    private String sn;
    private String userId;
    private boolean isBinded;
    private boolean isFromBind;
    private String name;

    public BleDeviceMessage(BleDevice bleDevice) {
        try {
            byte[] mScanRecord = bleDevice.getScanRecord();
            setBleDevice(bleDevice);
            String deviceMessage = HexUtil.formatHexString(mScanRecord);
            Log.i(BleAgent.TAG, "BleDeviceMessage::bleDevice=" + HexUtil.formatHexString(mScanRecord) + "--name=" + bleDevice.getName());
            // When the hex text contains either marker, the fields follow that marker; the first
            // marker is checked before the second.
            String flag = "ff590002bf02045632000009";
            String flag_1 = "ff000002bf02045632000009";
            if (deviceMessage.contains(flag)) {
                setXLXMessage(deviceMessage,flag);
            }else if(deviceMessage.contains(flag_1)){
                setXLXMessage(deviceMessage,flag_1);
            } else {
                // Without a marker, the fields sit at fixed hex offsets: sn is characters 38–46,
                // and characters 46–48 give the bound flag, so "01" means true and "00" means
                // false.
                setSn(deviceMessage.substring(38, 46));
                setBinded(Integer.parseInt(deviceMessage.substring(46, 48),16) == 1);

                // Eight hex characters are parsed to an int and stored as decimal text, so
                // "0000007b" gives "123". Values above 7fffffff make parseInt throw, the catch
                // absorbs it, and userId and name stay unset.
                int userId = Integer.parseInt(deviceMessage.substring(48, 56),16);
                Log.i(BleAgent.TAG, "BleDeviceMessage1::" + HexUtil.formatHexString(mScanRecord) + "--name=" + bleDevice.getName()+"--userId="+userId);
                setUserId(String.valueOf(userId));
            }
            // Reached only when parsing succeeded, so a short or malformed record leaves name
            // null.
            setName(bleDevice.getName());
        } catch (Exception e) {
            // ignore exception
        }
    }

    private void setXLXMessage(String deviceMessage,String flag){
        // Takes the text after the first occurrence of the marker. If nothing follows the marker,
        // split drops the trailing empty string and [1] throws, which the calling constructor
        // catches. Unlike the fixed-offset path, userId is kept here as raw hex text.
        String message = deviceMessage.split(flag)[1];
        setSn(message.substring(0, 18));
        setBinded(Integer.parseInt(message.substring(18, 20),16) == 1);
        setUserId(message.substring(20,28));
    }

    public BleDeviceMessage(BleDevice bleDevice, boolean isFromBind) {
        this(bleDevice);
        // Set after parsing, so isFromBind holds even when parsing failed.
        setFromBind(isFromBind);
    }

    protected BleDeviceMessage(Parcel in) {
        bleDevice = in.readParcelable(BleDevice.class.getClassLoader());
        sn = in.readString();
        userId = in.readString();
        isBinded = in.readByte() != 0;
        isFromBind = in.readByte() != 0;
        name = in.readString();
    }

    public static final Creator<BleDeviceMessage> CREATOR = new Creator<BleDeviceMessage>() {
        @Override
        public BleDeviceMessage createFromParcel(Parcel in) {
            return new BleDeviceMessage(in);
        }

        @Override
        public BleDeviceMessage[] newArray(int size) {
            return new BleDeviceMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bleDevice, flags);
        dest.writeString(sn);
        dest.writeString(userId);
        dest.writeByte((byte) (isBinded ? 1 : 0));
        dest.writeByte((byte) (isFromBind ? 1 : 0));
        dest.writeString(name);
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        Log.i(BleAgent.TAG, "setSn::sn=" + sn);
        this.sn = sn;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isBinded() {
        return isBinded;
    }

    public boolean isFromBind() {
        return isFromBind;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public void setBinded(boolean binded) {
        isBinded = binded;
    }

    public void setFromBind(boolean fromBind) {
        isFromBind = fromBind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
