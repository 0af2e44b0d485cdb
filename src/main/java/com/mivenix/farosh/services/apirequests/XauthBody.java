/*
 * Login credentials (user name, password, client and a remember flag) built with a Builder and
 * passed between Android components as a Parcel. Both constructors are private, so instances come
 * only from build() or from CREATOR.
 */
package com.mivenix.farosh.services.apirequests;

import android.os.Parcel;
import android.os.Parcelable;

public class XauthBody implements Parcelable {
    private String userName;
    private String password;
    private String client;
    /**
     * Remember flag; written to the Parcel as one byte, 1 for true and 0 for false, and read back
     * as true for any non-zero byte.
     */
    private boolean remem;

    private XauthBody(final String userName, final String password, final String client, boolean remem) {
        this.userName = userName;
        this.password = password;
        this.client = client;
        this.remem = remem;
    }


    /**
     * Reads the three strings and then the flag byte, in the same order writeToParcel writes them.
     */
    private XauthBody(Parcel in) {
        userName = in.readString();
        password = in.readString();
        client = in.readString();
        remem = in.readByte() != 0;
    }

    public static final Creator<XauthBody> CREATOR = new Creator<XauthBody>() {
        @Override
        public XauthBody createFromParcel(Parcel in) {
            return new XauthBody(in);
        }

        @Override
        public XauthBody[] newArray(int size) {
            return new XauthBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeString(client);
        dest.writeByte((byte) (remem ? 1 : 0));
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable holder for the four fields; setters return the same builder so calls chain, and
     * strings never set stay null in the built body.
     */
    public static class Builder {
        String userName;
        String password;
        String client;
        boolean remem;

        Builder() {
        }

        /**
         * Copies all four fields from an existing body so they can be changed before building
         * again.
         */
        Builder(final XauthBody source) {
            this.userName(source.userName);
            this.password(source.password);
            this.client(source.client);
            this.remem(source.remem);
        }

        public Builder userName(final String userName) {
            this.userName = userName;
            return this;
        }

        public Builder password(final String password) {
            this.password = password;
            return this;
        }

        public Builder client(final String client) {
            this.client = client;
            return this;
        }

        public Builder remem(final boolean remem) {
            this.remem = remem;
            return this;
        }

        /**
         * Creates a new body from the current values; later changes to the builder do not affect
         * bodies already built.
         */
        public XauthBody build() {

            return new XauthBody(this.userName, this.password, this.client, this.remem);
        }
    }

}
