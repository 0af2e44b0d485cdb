/*
 * Holds a user id, a new-user flag, a credential string and two value holders that each carry an
 * expire_in number and a value string. Gson fills it from JSON, and Android can pass it between
 * components as a Parcel. Gson maps userId, isNewUser and pwCredential by their field names, and
 * takes rmemAuth and token from either of two JSON keys each. The nested Token and RmemAuth are
 * written into the outer parcel as parcelables of their own. Writing and reading must keep the
 * same field order, in the outer type and in each nested one, or every later field is read from
 * the wrong bytes.
 */
package com.mivenix.farosh.services.apiresponses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AccessTokenEnvelope implements Parcelable {

    private long userId;
    private boolean isNewUser;
    private String pwCredential;
    /**
     * Gson reads this field from the key AIMT-RMEM-AUTH or from Rmem-auth. The token field below
     * works the same way with its own pair of keys.
     */
    @SerializedName(value = "AIMT-RMEM-AUTH", alternate = "Rmem-auth")
    private RmemAuth rmemAuth;

    @SerializedName(value = "AIMT-TOKEN", alternate = "TOKEN")
    private Token token;

    @Override
    public String toString() {
        return "AccessTokenEnvelope{" +
                "userId=" + userId +
                ", isNewUser=" + isNewUser +
                ", rmemAuth=" + rmemAuth +
                ", token=" + token +
                '}';
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public RmemAuth getRmemAuth() {
        return rmemAuth;
    }

    public void setRmemAuth(RmemAuth rmemAuth) {
        this.rmemAuth = rmemAuth;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public String getPwCredential() {
        return pwCredential;
    }

    public void setPwCredential(String pwCredential) {
        this.pwCredential = pwCredential;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: long, byte, string, then
     * the two nested parcelables. Each class loader lets the Parcel rebuild its nested type from
     * the class name stored with it.
     */
    protected AccessTokenEnvelope(Parcel in) {
        userId = in.readLong();
        // The flag travels as one byte, and any non-zero byte reads as true, which matches the 1
        // or 0 written.
        isNewUser = in.readByte() != 0;
        pwCredential = in.readString();
        rmemAuth = in.readParcelable(RmemAuth.class.getClassLoader());
        token = in.readParcelable(Token.class.getClassLoader());
    }

    /**
     * Parcelable requires this static field, which Android uses to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<AccessTokenEnvelope> CREATOR = new Creator<AccessTokenEnvelope>() {
        @Override
        public AccessTokenEnvelope createFromParcel(Parcel in) {
            return new AccessTokenEnvelope(in);
        }

        @Override
        public AccessTokenEnvelope[] newArray(int size) {
            return new AccessTokenEnvelope[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeByte((byte) (isNewUser ? 1 : 0));
        dest.writeString(pwCredential);
        // writeParcelable also records the class name that readParcelable needs. A null rmemAuth
        // or token is written as null and read back as null.
        dest.writeParcelable(rmemAuth, flags);
        dest.writeParcelable(token, flags);
    }

    /**
     * Holds a value string and its expire_in number. Gson fills the public fields by their names,
     * and the parcel layout is a long followed by a string.
     */
    public static class Token implements Parcelable {
        public long expire_in;
        public String value;

        public long getExpireIn() {
            return expire_in;
        }

        public void setExpireIn(long expire_in) {
            this.expire_in = expire_in;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Must match writeToParcel: expire_in first, then value.
         */
        protected Token(Parcel in) {
            expire_in = in.readLong();
            value = in.readString();
        }

        public static final Creator<Token> CREATOR = new Creator<Token>() {
            @Override
            public Token createFromParcel(Parcel in) {
                return new Token(in);
            }

            @Override
            public Token[] newArray(int size) {
                return new Token[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(expire_in);
            dest.writeString(value);
        }
    }

    /**
     * Same fields and parcel layout as Token (expire_in as a long, then value), but a separate
     * type with its own CREATOR.
     */
    public static class RmemAuth implements Parcelable {
        public long expire_in;

        public long getExpireIn() {
            return expire_in;
        }

        public void setExpireIn(long expireIn) {
            this.expire_in = expireIn;
        }

        public String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        protected RmemAuth(Parcel in) {
            expire_in = in.readLong();
            value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(expire_in);
            dest.writeString(value);
        }

        public static final Creator<RmemAuth> CREATOR = new Creator<RmemAuth>() {
            @Override
            public RmemAuth createFromParcel(Parcel in) {
                return new RmemAuth(in);
            }

            @Override
            public RmemAuth[] newArray(int size) {
                return new RmemAuth[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
