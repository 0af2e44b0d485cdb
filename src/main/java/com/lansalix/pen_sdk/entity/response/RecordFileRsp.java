/*
 * Holds the pen's recording list as read-only values. With no setters or constructors, the fields
 * keep their defaults (a null list and zeros) unless they are filled reflectively, as a JSON
 * mapper does.
 */
package com.lansalix.pen_sdk.entity.response;

import java.util.List;

/**
 * The pen's list of recordings: {"data":[{"id":..,"name":..,"size":..,"duration":..}]}.
 */
public class RecordFileRsp {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private long id;
        private String name;
        private long size;
        private long duration;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public long getDuration() {
            return duration;
        }
    }
}
