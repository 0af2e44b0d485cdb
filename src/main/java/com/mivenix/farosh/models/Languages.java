/*
 * Holds the list of offered translation languages. Each Language can travel between Android
 * components as a Parcelable that keeps its name, its code and the checked flag.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The translation languages offered to the user.
 */
public class Languages {
    private List<Language> languages;

    public List<Language> getLanguages() {
        return languages;
    }

    /**
     * One language: its display name, the code sent to the translator, and whether it is the
     * one chosen.
     */
    public static class Language implements Parcelable {
        private String name;
        private String code;
        /**
         * The only mutable field; the UI toggles it through setChecked, while name and code are
         * read-only.
         */
        private boolean checked;

        public Language() {
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Reads the fields in the order writeToParcel writes them: name, code, then checked as one
         * byte. Any reordering on one side must be mirrored on the other.
         */
        protected Language(Parcel in) {
            name = in.readString();
            code = in.readString();
            checked = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(code);
            // The boolean travels as a byte, 1 for true and 0 for false, and the reader treats any
            // non-zero byte as true.
            dest.writeByte((byte) (checked ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Language> CREATOR = new Creator<Language>() {
            @Override
            public Language createFromParcel(Parcel in) {
                return new Language(in);
            }

            @Override
            public Language[] newArray(int size) {
                return new Language[size];
            }
        };
    }
}
