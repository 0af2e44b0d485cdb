/*
 * Callbacks for start and end events, a db level and raw byte buffers.
 */
package com.quavador.lite.vad;

import com.quavador.lite.BaseListener;

public interface VadKernelListener extends BaseListener {

    void onVadStart();

    void onVadEnd();

    void onRmsChanged(float db);

    void onBufferReceived(byte[] buffer);
}
