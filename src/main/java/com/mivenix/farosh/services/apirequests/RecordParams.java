/*
 * Holds paging, section and search filters for a record query. It can be passed between Android
 * components as a Parcel and turned into query parameters that leave out default values. A Builder
 * creates or copies instances and can merge another builder's set fields over its own. Public
 * fields and setters write the same state; the page and section setters ignore values that are not
 * positive.
 */
package com.mivenix.farosh.services.apirequests;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RecordParams implements Parcelable {
    public int page;
    public int size;
    public long sectionId;
    public String name;
    public String keywords;
    /**
     * Defaults that queryParams treats as unset: an orderType of 1 and a filterType of 0 are never
     * sent.
     */
    public int orderType = 1;
    public int filterType = 0;

    public RecordParams() {
    }

    public RecordParams(int page, int size, long sectionId, String name) {
        this.page = page;
        this.size = size;
        this.sectionId = sectionId;
        this.name = name;
    }

    public RecordParams(int page, int size, long sectionId, String name, String keywords) {
        this.page = page;
        this.size = size;
        this.sectionId = sectionId;
        this.name = name;
        this.keywords = keywords;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    protected RecordParams(Parcel in) {
        page = in.readInt();
        size = in.readInt();
        sectionId = in.readLong();
        name = in.readString();
        keywords = in.readString();
        orderType = in.readInt();
        filterType = in.readInt();
    }

    public static final Creator<RecordParams> CREATOR = new Creator<RecordParams>() {
        @Override
        public RecordParams createFromParcel(Parcel in) {
            return new RecordParams(in);
        }

        @Override
        public RecordParams[] newArray(int size) {
            return new RecordParams[size];
        }
    };

    public int getPage() {
        return page;
    }

    /**
     * Values of zero or below are ignored and the current page kept; for example, setPage(0) after
     * setPage(3) leaves 3.
     */
    public void setPage(final int page) {
        if (page > 0) {
            this.page = page;
        }
    }

    public int getSize() {
        return size;
    }

    /**
     * Unlike page, any size is accepted, including zero, which queryParams then omits.
     */
    public void setSize(final int size) {
        this.size = size;
    }

    public long getSectionId() {
        return sectionId;
    }

    /**
     * Same rule as setPage: a sectionId of zero or below leaves the current value.
     */
    public void setSectionId(final long sectionId) {
        if (sectionId > 0) {
            this.sectionId = sectionId;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(size);
        dest.writeLong(sectionId);
        dest.writeString(name);
        dest.writeString(keywords);
        dest.writeInt(orderType);
        dest.writeInt(filterType);
    }

    @NonNull
    public static RecordParams.Builder builder() {
        return new RecordParams.Builder();
    }

    /**
     * The builder carries only page, size, sectionId, name and keywords, so build() on it returns
     * orderType 1 and filterType 0 whatever this instance held.
     */
    public RecordParams.Builder toBuilder() {
        return new RecordParams.Builder(this);
    }

    /**
     * Mutable counterpart of RecordParams without orderType and filterType; each setter returns
     * the same builder so calls chain.
     */
    public static class Builder {
        public int page;
        public int size;
        public long sectionId;
        public String name;
        public String keywords;

        /**
         * Copies every field the other builder has set (non-zero numbers, non-null strings) onto
         * this builder and returns this same builder, which is changed in place. For example, page
         * 1 and size 20 merged with page 3 and size 0 gives page 3 and size 20.
         */
        @NonNull
        public RecordParams.Builder mergeWith(@NonNull final RecordParams.Builder otherBuilder) {
            RecordParams other = otherBuilder.build();
            RecordParams.Builder retVal = this;

            if(other.page != 0) {
                retVal = retVal.page(other.page);
            }
            if(other.size != 0) {
                retVal = retVal.size(other.size);
            }
            if(other.sectionId != 0) {
                retVal = retVal.sectionId(other.sectionId);
            }

            if(other.name != null) {
                retVal = retVal.name(other.name);
            }
            if(other.keywords != null) {
                retVal = retVal.keywords(other.keywords);
            }


            return retVal;
        }

        Builder() {
        }

        Builder(final RecordParams source) {
            this.page(source.page);
            this.size(source.size);
            this.sectionId(source.sectionId);
            this.name(source.name);
            this.keywords(source.keywords);
        }

        public RecordParams.Builder page(final int page) {
            this.page = page;
            return this;
        }

        public RecordParams.Builder size(final int size) {
            this.size = size;
            return this;
        }

        public RecordParams.Builder sectionId(final long sectionId) {
            this.sectionId = sectionId;
            return this;
        }

        public RecordParams.Builder name(final String name) {
            this.name = name;
            return this;
        }

        public RecordParams.Builder keywords(final String keywords) {
            this.keywords = keywords;
            return this;
        }

        public RecordParams build() {
            return new RecordParams(page, size, sectionId, name, keywords);
        }
    }

    @NonNull
    public Map<String, String> queryParams() {
        // The double-brace anonymous HashMap runs these puts in its initializer, reading this
        // instance's fields, and the result is wrapped read-only. Example: page 2, size 20,
        // sectionId 0, null name and keywords, orderType 1 and filterType 0 give only page=2 and
        // size=20.
        return Collections.unmodifiableMap(new HashMap<String,String>(){{
            if(page != 0) {
                put("page", String.valueOf(page));
            }
            if(size != 0) {
                put("size", String.valueOf(size));
            }
            if(sectionId != 0) {
                put("sectionId", String.valueOf(sectionId));
            }
            if(name != null) {
                put("name", name);
            }
            if(keywords != null) {
                put("keywords", keywords);
            }
            // orderType is sent only when it differs from its default of 1, and filterType only
            // when it is not 0.
            if(orderType != 1) {
                put("orderType", String.valueOf(orderType));
            }
            if(filterType != 0) {
                put("filterType", String.valueOf(filterType));
            }
        }});
    }
}
