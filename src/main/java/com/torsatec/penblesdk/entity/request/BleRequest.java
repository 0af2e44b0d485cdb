/*
 * One queued GATT operation: which characteristic or descriptor on which service to read or write,
 * the bytes and parameters for it, and the listener and handler that receive the result. A caller
 * stamps the request with setTimestamp when it is issued and then polls isTimedOut.
 */
package com.torsatec.penblesdk.entity.request;

import com.torsatec.penblesdk.impl.ble.PacketHandler;
import com.torsatec.penblesdk.impl.ble.PacketListener;

import java.util.UUID;

public class BleRequest {
    private OperationType operationType;
    private UUID serviceUuid;
    private UUID characteristicUuid;
    private int[] params;
    private byte[] payload;
    private long timestamp;
    /**
     * Set only by the second constructor; the first always leaves it false.
     */
    private boolean pending = false;
    private PacketListener bleCallback;
    private PacketHandler bleListener;

    public enum OperationType {
        CharacteristicWrite,
        CharacteristicRead,
        DescriptorWrite,
        DescriptorRead,
    }

    /**
     * Used for operations that carry data; pending stays false and the timestamp stays 0 until
     * set.
     */
    public BleRequest(OperationType operationType,
                      int[] params,
                      UUID serviceUuid,
                      UUID characteristicUuid,
                      byte[] payload,
                      PacketListener bleCallback,
                      PacketHandler bleListener) {
        this.operationType = operationType;
        this.params = params;
        this.bleCallback = bleCallback;
        this.bleListener = bleListener;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.payload = payload;
    }

    /**
     * Used for operations without a payload; params and payload stay null here, so getParams and
     * getPayload callers must allow for null.
     */
    public BleRequest(OperationType operationType,
                      UUID serviceUuid,
                      UUID characteristicUuid,
                      boolean pending,
                      PacketListener bleCallback,
                      PacketHandler bleListener) {
        this.operationType = operationType;
        this.bleCallback = bleCallback;
        this.bleListener = bleListener;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.pending = pending;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public PacketListener getCallback() {
        return bleCallback;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public PacketHandler getListener() {
        return bleListener;
    }

    public int[] getParams() {
        return params;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public byte[] getPayload() {
        return payload;
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * Measured from timestamp, which is 0 until setTimestamp is called, so an unstamped request
     * already counts as timed out. Once stamped, it times out after 1000 ms, e.g. stamped at 5000
     * it is timed out from 6000 on.
     */
    public boolean isTimedOut() {
        return System.currentTimeMillis() - timestamp >= 1000;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }
}
