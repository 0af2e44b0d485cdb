/*
 * Describes OTG state (whether OTG is supported, whether a device is attached, whether activation
 * is needed, and a device type string) and can be passed as a Parcelable. Instances come from the
 * four create overloads, each feeding a private constructor chain, or from a Parcel through
 * CREATOR.
 */
package com.mivenix.farosh.libs.rx.rxbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知插拔Otg的广播
 */
public class OtgMessageEvent implements Parcelable {

    public boolean isSupportOtg;
    public boolean isDeviceAttached;
    public boolean isNeedActive;
    public String otgDeviceType;

    /**
     * Each constructor delegates to the one with one fewer argument and then sets its own field,
     * so any field a shorter overload leaves out keeps its default; create(true), for example,
     * gives isDeviceAttached true, isSupportOtg and isNeedActive false, and otgDeviceType null.
     */
    private OtgMessageEvent(boolean isSupportOtg, boolean isDeviceAttached, boolean isNeedActive, String otgDeviceType){
        this(isSupportOtg, isDeviceAttached, otgDeviceType);
        this.isNeedActive = isNeedActive;
    }
    private OtgMessageEvent(boolean isSupportOtg, boolean isDeviceAttached, String otgDeviceType){
        this(isSupportOtg, isDeviceAttached);
        this.otgDeviceType = otgDeviceType;
    }

    private OtgMessageEvent(boolean isSupportOtg, boolean isDeviceAttached){
        this(isDeviceAttached);
        this.isSupportOtg = isSupportOtg;
    }

    private OtgMessageEvent(boolean isDeviceAttached){
        this.isDeviceAttached = isDeviceAttached;
    }

    public static OtgMessageEvent create(boolean isDeviceAttached){

        return new OtgMessageEvent(isDeviceAttached);
    }

    public static OtgMessageEvent create(boolean isSupportOtg, boolean isDeviceAttached){
        return new OtgMessageEvent(isSupportOtg, isDeviceAttached);
    }

    public static OtgMessageEvent create(boolean isSupportOtg, boolean isDeviceAttached, String otgDeviceType){
        return new OtgMessageEvent(isSupportOtg, isDeviceAttached, otgDeviceType);
    }

    public static OtgMessageEvent create(boolean isSupportOtg, boolean isDeviceAttached, boolean isNeedActive, String otgDeviceType){
        return new OtgMessageEvent(isSupportOtg, isDeviceAttached, isNeedActive, otgDeviceType);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, each boolean as a byte where
     * any non-zero value means true; adding or reordering a field means changing both methods
     * together.
     */
    protected OtgMessageEvent(Parcel in) {
        isSupportOtg = in.readByte() != 0;
        isDeviceAttached = in.readByte() != 0;
        isNeedActive = in.readByte() != 0;
        otgDeviceType = in.readString();
    }

    /**
     * Android finds this through the public static field named CREATOR when rebuilding the object
     * from a Parcel.
     */
    public static final Creator<OtgMessageEvent> CREATOR = new Creator<OtgMessageEvent>() {
        @Override
        public OtgMessageEvent createFromParcel(Parcel in) {
            return new OtgMessageEvent(in);
        }

        @Override
        public OtgMessageEvent[] newArray(int size) {
            return new OtgMessageEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSupportOtg ? 1 : 0));
        dest.writeByte((byte) (isDeviceAttached ? 1 : 0));
        dest.writeByte((byte) (isNeedActive ? 1 : 0));
        dest.writeString(otgDeviceType);
    }
}
