/*
 * Parcelable summary module holding a type, a name and an untyped value, passed between Android
 * components.
 */
package com.mivenix.farosh.services.apiresponses;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One summary module: type 1 basic info, 2 decisions, 3 to-dos, 4 custom. The value is whatever
 * the module holds (a Gson map, a string or a list).
 */
public class SummaryEnvelope implements Parcelable {
    private int type;
    private String name;
    /**
     * Declared as Object, so readers check the runtime type before casting; which type to expect
     * follows from the type field.
     */
    private Object value;

    public SummaryEnvelope() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    protected SummaryEnvelope(Parcel in) {
        type = in.readInt();
        name = in.readString();
        // readValue rebuilds the value from the type tag that writeValue wrote. Strings come back
        // as strings, lists as lists, and a Gson map as a plain HashMap. A value of a type that
        // Parcel cannot write makes writeToParcel throw.
        value = in.readValue(SummaryEnvelope.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeValue(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SummaryEnvelope> CREATOR = new Creator<SummaryEnvelope>() {
        @Override
        public SummaryEnvelope createFromParcel(Parcel in) {
            return new SummaryEnvelope(in);
        }

        @Override
        public SummaryEnvelope[] newArray(int size) {
            return new SummaryEnvelope[size];
        }
    };
}
