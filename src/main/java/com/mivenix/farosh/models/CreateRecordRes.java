package com.mivenix.farosh.models;

/**
 * Public fields for a created record: a string object id and an int record id.
 */
public class CreateRecordRes {
    public String objectId;
    public int recordId;
}
