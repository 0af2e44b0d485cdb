/*
 * Holds extra per-user data: city, street, mobile, a credential string, two translation languages,
 * a transfer target, several flags, and at most one of two kinds of BLE device from different SDK
 * classes. The two device setters keep the devices exclusive. Storing a non-null faroshBleDevice
 * clears spsBleDevice, and the reverse holds too, while storing null leaves the other device
 * untouched. The whole object goes through a Parcel, and writeToParcel and the Parcel constructor
 * walk the same fifteen fields in the same order.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.torsatec.penblesdk.entity.BleDevice;

public class UserExtension implements Parcelable {

    private String city;
    private String street;
    private String pwCredential;
    private String mobile;

    /**
     * Both languages are nested Parcelables and may be null. writeParcelable records their class,
     * and they are read back through the Language class loader.
     */
    private Languages.Language translateFromLanguage;
    private Languages.Language translateToLanguage;

    private String transferTo;
    private boolean privateSetting;

    /**
     * The setters keep at most one of this and spsBleDevice non-null. The Parcel constructor
     * simply restores whatever pair was written.
     */
    private BleDevice faroshBleDevice;
    private BleDeviceMessage spsBleDevice;

    //用来记录自导入的时候是否是自己点击了导入ilnk，还是加入了导入的队列
    private boolean isClickedImport;

    //用来记录自动清理
    private int isAutoClear;

    //用来记录是否点击otg的再试一次
    private boolean isClickedOtg;

    //用来记录是否显示缺失提示的对话框
    private boolean isShowedOtgDialog;
    //用来记录是否收到vip恢复
    private boolean isReceivedVip;


    /**
     * Leaves every reference null, every boolean false and isAutoClear 0.
     */
    public UserExtension() {
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPwCredential() {
        return pwCredential;
    }

    public void setPwCredential(String pwCredential) {
        this.pwCredential = pwCredential;
    }


    /**
     * Reads in writeToParcel's order. Nested Parcelables are resolved through the class loaders
     * passed here and come back null if null was written.
     */
    protected UserExtension(Parcel in) {
        this.city = in.readString();
        this.street = in.readString();
        this.pwCredential = in.readString();
        this.mobile = in.readString();
        this.translateFromLanguage = in.readParcelable(Languages.Language.class.getClassLoader());
        this.translateToLanguage = in.readParcelable(Languages.Language.class.getClassLoader());
        this.transferTo = in.readString();
        this.faroshBleDevice = in.readParcelable(BleDevice.class.getClassLoader());
        this.spsBleDevice = in.readParcelable(com.lansalix.pen_sdk.ble.data.BleDevice.class.getClassLoader());
        // Each boolean comes from a byte where any non-zero value means true. For example, the 1
        // written for true reads back as true and 0 as false.
        this.privateSetting = in.readByte() != 0;
        this.isClickedImport = in.readByte() != 0;
        this.isAutoClear = in.readInt();
        this.isClickedOtg = in.readByte() != 0;
        this.isShowedOtgDialog = in.readByte() != 0;
        this.isReceivedVip = in.readByte() != 0;
    }

    public BleDevice getFaroshBleDevice() {
        return faroshBleDevice;
    }

    /**
     * Passing null clears only this field; an earlier spsBleDevice stays set.
     */
    public void setFaroshBleDevice(BleDevice faroshBleDevice) {
        this.faroshBleDevice = faroshBleDevice;
        // A non-null device here drops any stored sps device, so getSpsBleDevice returns null
        // afterwards.
        if (this.faroshBleDevice != null) {
            spsBleDevice = null;
        }
    }

    public boolean isPrivateSetting() {
        return privateSetting;
    }

    public void setPrivateSetting(boolean privateSetting) {
        this.privateSetting = privateSetting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.city);
        dest.writeString(this.street);
        dest.writeString(this.pwCredential);
        dest.writeString(this.mobile);
        dest.writeParcelable(this.translateFromLanguage, flags);
        dest.writeParcelable(this.translateToLanguage, flags);
        dest.writeString(this.transferTo);
        dest.writeParcelable(this.faroshBleDevice, flags);
        dest.writeParcelable(this.spsBleDevice, flags);
        // Each boolean goes out as a 1 or 0 byte, matching the != 0 checks used when reading.
        // isAutoClear stays a full int, so values other than 0 and 1 survive a round trip.
        dest.writeByte(this.privateSetting ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isClickedImport ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isAutoClear);
        dest.writeByte(this.isClickedOtg ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowedOtgDialog ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReceivedVip ? (byte) 1 : (byte) 0);
    }

    public static final Creator<UserExtension> CREATOR = new Creator<UserExtension>() {
        @Override
        public UserExtension createFromParcel(Parcel source) {
            return new UserExtension(source);
        }

        @Override
        public UserExtension[] newArray(int size) {
            return new UserExtension[size];
        }
    };

    public Languages.Language getTranslateFromLanguage() {
        return translateFromLanguage;
    }

    public void setTranslateFromLanguage(Languages.Language translateFromLanguage) {
        this.translateFromLanguage = translateFromLanguage;
    }

    public Languages.Language getTranslateToLanguage() {
        return translateToLanguage;
    }

    public void setTranslateToLanguage(Languages.Language translateToLanguage) {
        this.translateToLanguage = translateToLanguage;
    }

    public int getIsAutoClear() {
        return isAutoClear;
    }

    public void setIsAutoClear(int isAutoClear) {
        this.isAutoClear = isAutoClear;
    }

    public String getTransferTo() {
        return transferTo;
    }

    public void setTransferTo(String transferTo) {
        this.transferTo = transferTo;
    }

    public boolean isClickedImport() {
        return isClickedImport;
    }

    public void setClickedImport(boolean clickedImport) {
        isClickedImport = clickedImport;
    }

    public boolean isClickedOtg() {
        return isClickedOtg;
    }

    public void setClickedOtg(boolean clickedOtg) {
        isClickedOtg = clickedOtg;
    }

    public boolean isShowedOtgDialog() {
        return isShowedOtgDialog;
    }

    public void setShowedOtgDialog(boolean showedOtgDialog) {
        isShowedOtgDialog = showedOtgDialog;
    }

    public BleDeviceMessage getSpsBleDevice() {
        return spsBleDevice;
    }

    /**
     * Passing null clears only this field; an earlier faroshBleDevice stays set.
     */
    public void setSpsBleDevice(BleDeviceMessage spsBleDevice) {
        this.spsBleDevice = spsBleDevice;
        // A non-null device here drops any stored farosh device, so getFaroshBleDevice returns
        // null afterwards.
        if (this.spsBleDevice != null) {
            faroshBleDevice = null;
        }
    }

    public boolean isReceivedVip() {
        return isReceivedVip;
    }

    public void setReceivedVip(boolean receivedVip) {
        isReceivedVip = receivedVip;
    }
}
