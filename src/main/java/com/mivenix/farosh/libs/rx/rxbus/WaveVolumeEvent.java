/*
 * Holds one volume value exactly as passed, with no range check.
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class WaveVolumeEvent {
    public int volume;

    public WaveVolumeEvent(int volume) {
        this.volume = volume;
    }
}
