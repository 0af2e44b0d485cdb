/*
 * Callback that receives the raw bytes of a reply matched to a request.
 */
package com.torsatec.penblesdk.impl.wifi;

public interface ResponseHandler {
    void onResponse(byte[] response);
}
