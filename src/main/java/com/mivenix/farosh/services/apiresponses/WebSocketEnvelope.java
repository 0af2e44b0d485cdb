/*
 * Holds an event name and a data object with an integer value, a float time, a record id and an
 * online flag, all read through getters.
 */
package com.mivenix.farosh.services.apiresponses;

public class WebSocketEnvelope {

    private String event;
    private Data data;

    public String getEvent() {
        return event;
    }

    public Data getData() {
        return data;
    }

    /**
     * Inner, non-static class, so each Data instance belongs to an outer WebSocketEnvelope
     * instance.
     */
    public class Data {
        private int value;
        private float time;
        private long recordId;
        private boolean online;

        public int getValue() {
            return value;
        }

        public float getTime() {
            return time;
        }

        public long getRecordId() {
            return recordId;
        }

        public boolean isOnline() {
            return online;
        }
    }
}
