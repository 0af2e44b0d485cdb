/*
 * Keeps per-user settings as five ints (back_record, back_play, interupt, a filter type and a sort
 * type) and carries them through a Parcel. A sort type of 0 is never handed out: the getter and
 * the setter both turn it into SORT_TYPE_UPDATETIME. writeToParcel and the Parcel constructor
 * handle the five ints in the same order, with sort_type before filter_type, so the two must
 * change together.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UserConfig implements Parcelable {
    public static final int FILTER_TYPE_ALL = 0;
    public static final int FILTER_TYPE_MINE = 1;
    public static final int FILTER_TYPE_SHARE = 2;

    public static final int SORT_TYPE_CREATETIME = 1;
    public static final int SORT_TYPE_UPDATETIME = 2;
    public static final int SORT_TYPE_TITLE = 3;

    private int back_record;
    private int back_play;
    private int interupt;
    private int filter_type;//筛选的类型 0:所有，1:我创建的，2:别人创建的
    /**
     * Defaults to 2 for the no-argument constructor. The Parcel constructor assigns the raw value,
     * so a 0 read from a Parcel sits here until getSort_type replaces it.
     */
    private int sort_type = 2;//排序的类型 1:创建时间，2:最近修改时间，3:名称

    /**
     * Protected, so code outside the package that is not a subclass gets instances only through
     * CREATOR.
     */
    protected UserConfig() {
    }

    public int getBack_record() {
        return back_record;
    }

    public void setBack_record(int back_record) {
        this.back_record = back_record;
    }

    public int getBack_play() {
        return back_play;
    }

    public void setBack_play(int back_play) {
        this.back_play = back_play;
    }

    public int getInterupt() {
        return interupt;
    }

    public void setInterupt(int interupt) {
        this.interupt = interupt;
    }

    public int getSort_type() {
        // Normalises lazily. A 0 that arrived through the Parcel constructor is rewritten to 2
        // here and stays 2 afterwards. Any other value, even one outside 1 to 3, is returned as
        // stored.
        if (sort_type == 0) {
            sort_type = SORT_TYPE_UPDATETIME;
        }
        return sort_type;
    }

    public void setSort_type(int sort_type) {
        // Example: setSort_type(0) stores 2 and setSort_type(3) stores 3. No range check is made
        // on other values.
        if (sort_type == 0) {
            sort_type = SORT_TYPE_UPDATETIME;
        }
        this.sort_type = sort_type;
    }

    public int getFilter_type() {
        return filter_type;
    }

    public void setFilter_type(int filter_type) {
        this.filter_type = filter_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.back_record);
        parcel.writeInt(this.back_play);
        parcel.writeInt(this.interupt);
        parcel.writeInt(this.sort_type);
        parcel.writeInt(this.filter_type);
    }

    protected UserConfig(Parcel in) {
        this.back_record = in.readInt();
        this.back_play = in.readInt();
        this.interupt = in.readInt();
        this.sort_type = in.readInt();
        this.filter_type = in.readInt();
    }

    public static final Creator<UserConfig> CREATOR = new Creator<UserConfig>() {
        @Override
        public UserConfig createFromParcel(Parcel in) {
            return new UserConfig(in);
        }

        @Override
        public UserConfig[] newArray(int size) {
            return new UserConfig[size];
        }
    };
}
