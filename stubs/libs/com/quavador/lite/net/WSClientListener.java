// Stand-in for the unserved speech SDK: callbacks of its websocket client.
package com.quavador.lite.net;

public interface WSClientListener {
    void onMessage(String message);

    void onError(String error);
}
