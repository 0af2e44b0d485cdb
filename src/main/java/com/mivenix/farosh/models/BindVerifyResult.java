/*
 * Public fields for a bind check result: an int status plus start and end times stored as longs.
 */
package com.mivenix.farosh.models;

public class BindVerifyResult {

    public long startTime;
    public int bindStatus;
    public long endTime;

}
