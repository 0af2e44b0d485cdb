package com.mivenix.farosh.hosts;

import org.java_websocket.WebSocket;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Part of the websocket stand-ins: a server on 127.0.0.1 at a free port that an app setting is pointed at. */
public abstract class LocalSocketServer extends WebSocketServer implements AutoCloseable {
    private final CountDownLatch started = new CountDownLatch(1);

    protected LocalSocketServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts it and points the app's setting (a system property) at it. */
    protected void begin(String property) throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        System.setProperty(property, "http://127.0.0.1:" + getPort());
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
