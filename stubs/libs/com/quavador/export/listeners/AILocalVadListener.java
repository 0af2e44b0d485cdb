// Stand-in for the unserved speech SDK: callbacks of AILocalVadEngine (those of its VAD kernel:
// onInit, onError, onVadStart, onVadEnd, onRmsChanged, onBufferReceived).
package com.quavador.export.listeners;

import com.quavador.lite.vad.VadKernelListener;

public interface AILocalVadListener extends VadKernelListener {
}
