/*
 * One outgoing Wi-Fi command: its bytes, its parameters, an optional response handler and whether
 * a reply is expected. Its timeout clock starts when the object is built.
 */
package com.torsatec.penblesdk.entity.request;

import com.torsatec.penblesdk.impl.wifi.ResponseHandler;

public class WifiRequest {
    private byte[] payload;
    private int[] params;
    private ResponseHandler callback;
    private long timestamp;
    private boolean expectResponse;

    public WifiRequest(int[] params, byte[] payload, boolean expectResponse, ResponseHandler callback) {
        this.params = params;
        this.callback = callback;
        this.payload = payload;
        timestamp = System.currentTimeMillis();
        this.expectResponse = expectResponse;
    }

    public WifiRequest(byte[] payload) {
        // Shorthand for a request that expects a reply but has no handler, with params set to the
        // single value -1.
        this(new int[]{-1}, payload, true, null);
    }

    public ResponseHandler getCallback() {
        return callback;
    }

    public int[] getParams() {
        return params;
    }

    public byte[] getPayload() {
        return payload;
    }

    public boolean isExpectResponse() {
        return expectResponse;
    }

    /**
     * True once 1000 ms or more have passed since construction, e.g. built at 5000, it is timed
     * out from 6000 on.
     */
    public boolean isTimedOut() {
        return System.currentTimeMillis() - timestamp >= 1000;
    }
}
