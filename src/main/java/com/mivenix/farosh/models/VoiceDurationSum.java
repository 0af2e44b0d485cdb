/*
 * Single public long holding a summed duration, with no behaviour.
 */
package com.mivenix.farosh.models;

public class VoiceDurationSum {
    public long durationSum;
}
