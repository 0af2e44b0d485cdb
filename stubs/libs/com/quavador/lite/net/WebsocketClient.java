// Stand-in for the unserved speech SDK: its websocket client, over OkHttp 3.14.9. Text and binary
// frames sent before the connection is open are queued by OkHttp and sent once it opens.
package com.quavador.lite.net;

import com.quavador.common.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WebsocketClient {
    private static final String TAG = "WebsocketClient";
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();
    private volatile WebSocket mWebSocket;

    public synchronized void startRequest(String url, final WSClientListener listener) {
        closeWebSocket();
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad url " + url);
            if (listener != null) listener.onError(e.toString());
            return;
        }
        mWebSocket = mClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (listener != null) listener.onMessage(text);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                String msg = t.toString();
                if (response != null) {
                    msg = msg + " (" + response.code() + " " + response.message() + ")";
                }
                Log.e(TAG, "onFailure " + msg);
                if (listener != null) listener.onError(msg);
            }
        });
    }

    public boolean sendText(String text) {
        WebSocket ws = mWebSocket;
        return ws != null && text != null && ws.send(text);
    }

    public boolean sendBinary(byte[] data) {
        WebSocket ws = mWebSocket;
        return ws != null && data != null && ws.send(ByteString.of(data));
    }

    public synchronized void closeWebSocket() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, "close");
            mWebSocket = null;
        }
    }

    public void destroy() {
        closeWebSocket();
        mClient.dispatcher().executorService().shutdown();
        mClient.connectionPool().evictAll();
    }
}
