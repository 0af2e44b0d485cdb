// Stand-in for com.actions.bluetooth.ota.RemoteStatus of the vendor's OTA SDK (not served): the
// key/state report a device may send during an update.
package com.actions.bluetooth.ota;

public class RemoteStatus {

    private final byte[] raw;

    public RemoteStatus(byte[] raw) {
        this.raw = raw == null ? new byte[0] : raw.clone();
    }

    public byte[] getRaw() {
        return raw.clone();
    }
}
