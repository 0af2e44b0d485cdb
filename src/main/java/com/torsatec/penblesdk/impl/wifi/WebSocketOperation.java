/*
 * Runs a WebSocket server that tracks one client connection, the most recently opened, and
 * exchanges binary packets with it. Callers queue requests with enqueueRequest, and a background
 * loop started by startServer sends them in order while a client is open. Requests that carry a
 * callback stay in a pending list until a packet with a matching flag arrives. dispatchMessage
 * routes each incoming binary packet either to that callback or, for unsolicited flags, parses it
 * and notifies the listener. startServer must run before anything is sent, and destroy stops the
 * loop, empties both lists and shuts the server down.
 */
package com.torsatec.penblesdk.impl.wifi;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.entity.bean.wifipkg.response.HeartbeatPing;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.SayHelloRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.TipsRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.UniversalErrRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.WifiCloseRsp;
import com.torsatec.penblesdk.entity.request.WifiRequest;
import com.torsatec.penblesdk.utils.ByteUtils;
import com.torsatec.penblesdk.utils.PkgUtils;
import com.torsatec.penblesdk.utils.ThreadUtils;
import com.torsatec.penblesdk.utils.TntBleLog;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

class WebSocketOperation {

    private static final String TAG = "WebSocketOperation";
    /**
     * Set by startServer and cleared by stopServer; isClientConnected treats null as not
     * connected.
     */
    private WebSocketServer server;
    /**
     * Replaced on every onOpen and cleared on close, error or stop.
     */
    private WebSocket clientSocket;
    private WebSocketOperationListener listener;

    /**
     * Requests waiting to be sent; filled by enqueueRequest from any thread and drained only by
     * the loop.
     */
    private final LinkedBlockingQueue<WifiRequest> requestQueue = new LinkedBlockingQueue<>();

    /**
     * Sent requests that have a callback and still wait for a reply; a LinkedList is not
     * thread-safe, so sendRequest, findPendingRequest, removeResponse and dispatchMessage touch it
     * while holding this object's monitor.
     */
    private final LinkedList<WifiRequest> pendingRequests = new LinkedList<>();
    /**
     * Runs loopRunnable; the loop ends at its next check once this is null or shut down.
     */
    private ExecutorService executor;
    /**
     * Holds the request only while sendRequest is sending it; sendRequest clears it before
     * returning.
     */
    private volatile WifiRequest currentRequest;


    /**
     * Polls every 30 ms: it idles while no client is open or nothing is queued, otherwise takes
     * the head of the queue and sends it, so requests leave in the order they were enqueued.
     * Exceptions are logged and the loop keeps going.
     */
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            while (executor != null && !executor.isShutdown()) {
                try {
                    if (!isClientConnected() || requestQueue.isEmpty()) {
                        Thread.sleep(30);
                        continue;
                    }
                    if (currentRequest == null) {
                        WifiRequest request = requestQueue.take();
                        boolean sendFlag = sendRequest(request);
                        // Back off for one poll when the send was refused, for example because the
                        // client closed between the check and the send.
                        if (!sendFlag) Thread.sleep(30);
                        continue;
                    }


                    if (currentRequest.isTimedOut()) {
                        currentRequest = null;

                    }
                    Thread.sleep(30);

                } catch (Exception e) {
                    TntBleLog.e(TAG, e);
                }
            }
        }
    };


    /**
     * Shutting the executor down and clearing the field both end the loop at its next check;
     * clearing the lists means nothing queued or pending before this survives into a later
     * startServer.
     */
    void destroy() {
        logWarn("---destroy---");

        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        executor = null;

        requestQueue.clear();
        pendingRequests.clear();
        stopServer();
    }


    /**
     * The server must exist too, so this turns false as soon as stopServer clears it; the ready
     * state must be OPEN, not CONNECTING or CLOSING.
     */
    boolean isClientConnected() {
        return server != null && clientSocket != null && (clientSocket.getReadyState() == ReadyState.OPEN);
    }

    void setListener(WebSocketOperationListener listener) {
        this.listener = listener;
    }

    void startServer() {
        logInfo("---server create start---");
        // Listens on port 8081 on all local addresses with one decoder thread; the callbacks below
        // run on the library's threads, not the caller's.
        server = new WebSocketServer(new InetSocketAddress(8081), 1) {

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                logInfo("new client wifiConnected:" + conn.getRemoteSocketAddress().getHostString());
                // A new connection replaces the tracked one; the earlier connection is not closed
                // here.
                clientSocket = conn;
                if (listener != null) {
                    listener.clientConnected();
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                logWarn("client socket close "
                        + conn.getRemoteSocketAddress().getHostString()
                        + " code:" + code
                        + " reason:" + reason
                        + " remote:" + remote);
                // A close from a connection that was already replaced is ignored, so it cannot
                // clear or report the newer client.
                if (conn != clientSocket) {
                    return;
                }
                clientSocket = null;
                if (listener != null) {
                    listener.clientDisconnect();
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                // conn is null when the error belongs to the server itself rather than one
                // connection, as with a failed bind.
                String hostString = conn != null ? conn.getRemoteSocketAddress().getHostString() : "";
                String getMessage = ex.getLocalizedMessage();

                logError("server Error " + hostString + " Exception:" + getMessage);
                // A bind failure leaves the client state untouched and lets the listener decide
                // what to do.
                if (getMessage != null && getMessage.contains("Address already in use")) {
                    logWarn("webSocketServer Address already in use");
                    if (listener != null) {
                        listener.onAddressInUse();
                    }
                    return;
                }
                // Any other error drops the tracked client and reports a disconnect.
                if (clientSocket != null) {
                    clientSocket.close();
                }
                clientSocket = null;
                if (listener != null) {
                    listener.clientDisconnect();
                }
            }

            @Override
            public void onStart() {
                logInfo("server create success:" + server.getAddress().toString());
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                logDebug("new String Message " + conn.getRemoteSocketAddress().getHostString() + " :" + message);
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                super.onMessage(conn, message);
                byte[] array = message.array();
                // only build the hex dump when debug-level logging is active
                if (TntBleLog.logEnabled && TntBleLog.logLevel <= 3) {
                    TntBleLog.d(TAG, "new bytes Message " + conn.getRemoteSocketAddress().getHostString() + " :" + ByteUtils.toHexStringUpper(array));
                }
                dispatchMessage(array);
            }
        };

        // Must be set before start; lets the port be bound again right after an earlier server on
        // it was stopped, while its socket still lingers.
        server.setReuseAddr(true);
        server.start();
        // The loop starts only after the server and runs until destroy.
        executor = ThreadUtils.createExecutor("wifi-loops");
        executor.execute(loopRunnable);
    }


    /**
     * Never blocks, since the queue is unbounded; the loop sends the request later, once a client
     * is open.
     */
    void enqueueRequest(WifiRequest request) {
        requestQueue.add(request);
    }


    /**
     * Synchronized with the pending-list methods, so a reply arriving on the socket thread waits
     * in findPendingRequest until the request is registered. Returns false and sends nothing when
     * no client is open or request is null; otherwise sends the payload as one binary frame.
     */
    private synchronized boolean sendRequest(WifiRequest request) {
        if (!isClientConnected() || request == null) {
            return false;
        }
        currentRequest = request;
        ResponseHandler handler = currentRequest.getCallback();
        logInfo(ByteUtils.toHexStringUpper(currentRequest.getPayload())
                + "-checkRequest-"
                + Arrays.toString(currentRequest.getParams())
                + "-response:"
                + (handler != null));

        byte[] payload = currentRequest.getPayload();

        clientSocket.send(payload);

        // Only requests with a callback are remembered; a reply to any other request finds no
        // match and falls into the unsolicited branch of dispatchMessage.
        if (handler != null) {
            pendingRequests.add(currentRequest);
        }

        currentRequest = null;


        return true;
    }

    /**
     * Matching uses the packet flag alone: the newest pending request whose params contain the
     * flag gets the packet. For example, a packet with flag 7 goes to a pending request with
     * params {7}; with no match it falls through to the switch below.
     */
    private void dispatchMessage(byte[] data) {
        int flag = PkgUtils.readPkgFlag(data);
        WifiRequest wifiRequestBean = findPendingRequest(flag);
        if (wifiRequestBean != null) {

            // these flags may answer more than once, so their request stays pending
            switch (flag) {
                case 11:
                case 12:
                case 13:
                case 100:
                case 101:
                    break;
                // Every other flag answers once, so the request leaves the pending list before its
                // callback runs.
                default:
                    synchronized (this) {
                        pendingRequests.remove(wifiRequestBean);
                    }
                    break;
            }

            // Never null here, because sendRequest adds only requests that have a callback.
            ResponseHandler handler = wifiRequestBean.getCallback();
            // Requests marked isExpectResponse get their callback on a separate thread named
            // clientResponse; the others run inline and block the socket thread until they return.
            if (wifiRequestBean.isExpectResponse()) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResponse(data);
                    }
                }, "clientResponse");
            } else {
                handler.onResponse(data);
            }
        } else {
            // Unsolicited packets: each known flag is parsed into its response type, a packet that
            // fails to parse is logged and dropped, and the listener is called through
            // ThreadUtils.execute with a named task.
            switch (flag) {
                case 0: // universal error
                    logInfo("--- client UniversalErr ---");
                    UniversalErrRsp universalErrRsp;
                    try {
                        universalErrRsp = new UniversalErrRsp(data);
                    } catch (Exception e) {
                        logError("clientUniversalErr pkg Error:" + e.getLocalizedMessage());
                        return;
                    }
                    if (listener != null) {
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUniversalErr(universalErrRsp);
                            }
                        }, "clientUniversalErr");
                    }
                    break;
                case 2:
                    logInfo("--- client SayHello ---");
                    SayHelloRsp sayHelloRsp;
                    try {
                        sayHelloRsp = new SayHelloRsp(data);
                    } catch (Exception e) {
                        logError("clientSayHello pkg Error:" + e.getLocalizedMessage());
                        return;
                    }

                    if (listener != null) {
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSayHello(sayHelloRsp);
                            }
                        }, "clientSayHello");
                    }
                    break;
                case 3: // 心跳包
                    logInfo("--- client Heartbeat Ping ---");
                    HeartbeatPing heartbeatPing;
                    try {
                        heartbeatPing = new HeartbeatPing(data);
                    } catch (Exception e) {
                        logError("heartbeatPing pkg Error:" + e.getLocalizedMessage());
                        return;
                    }

                    if (listener != null) {
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onHeartbeatPing(heartbeatPing);
                            }
                        }, "clientHeartbeatPing");
                    }
                    break;
                case 4: //  wifi关闭指令
                    logInfo("--- client Wifi Close ---");
                    WifiCloseRsp wifiCloseRsp;
                    try {
                        wifiCloseRsp = new WifiCloseRsp(data);
                    } catch (Exception e) {
                        logError("WifiCloseRsp pkg Error:" + e.getLocalizedMessage());
                        return;
                    }

                    if (listener != null) {
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onWifiClose(wifiCloseRsp);
                            }
                        }, "clientWifiClosing");
                    }
                    break;
                case 5: // tips
                    logInfo("--- client Tips ---");
                    TipsRsp tipsRsp;
                    try {
                        tipsRsp = new TipsRsp(data);
                    } catch (Exception e) {
                        logError("clientTips pkg Error:" + e.getLocalizedMessage());
                        return;
                    }
                    if (listener != null) {
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.clientTips(tipsRsp);
                            }
                        }, "clientTips");
                    }
                    break;
                default:
                    // Flags with no typed response, including replies to requests sent without a
                    // callback, reach the listener as raw bytes.
                    if (listener != null) {
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onOtherMessage(data);
                            }
                        }, "socketOtherMessage");
                    }
                    break;

            }
        }
    }

    /**
     * Drops every pending request whose params contain flag, not just the newest. Walking
     * backwards keeps the indices of entries still to be visited valid; e.g. with [{11,12}, {13},
     * {12}] and flag 12, index 2 then index 0 go, leaving [{13}].
     */
    public synchronized void removeResponse(int flag) {
        if (pendingRequests.size() > 0) {
            int size = pendingRequests.size() - 1;
            for (int i = size; i >= 0; i--) {
                WifiRequest bean = pendingRequests.get(i);
                int[] params = bean.getParams();
                if (containsCode(params, flag)) {
                    pendingRequests.remove(i);
                    TntBleLog.i(TAG, "removeResponseBean:" + Arrays.toString(params));
                }
            }
        }
    }

    // returns the newest pending request for the flag and drops older duplicates
    private synchronized WifiRequest findPendingRequest(int flag) {
        WifiRequest wifiRequestBean = null;
        if (pendingRequests.size() > 0) {
            int size = pendingRequests.size() - 1;
            // Example: pending [A{2,5}, B{5}, C{5}] with flag 5 visits C first and keeps it, then
            // removes B and A, returning C and leaving [C]. Going from the end means removals
            // never shift entries not yet visited.
            for (int i = size; i >= 0; i--) {
                WifiRequest bean = pendingRequests.get(i);
                int[] params = bean.getParams();
                if (containsCode(params, flag)) {
                    if (wifiRequestBean == null) {
                        wifiRequestBean = pendingRequests.get(i);
                    } else {
                        pendingRequests.remove(i);
                    }
                }
            }
        }
        return wifiRequestBean;
    }

    /**
     * Linear scan; an empty params array never matches, and a null one throws NullPointerException
     * in the for-each.
     */
    private boolean containsCode(int[] pkgCodes, int pkgCode) {
        boolean have = false;
        for (int code : pkgCodes) {
            if (code == pkgCode) {
                have = true;
                break;
            }
        }
        return have;
    }

    private void logInfo(String info) {
        TntBleLog.i(TAG, info);
    }

    private void logWarn(String info) {
        TntBleLog.w(TAG, info);
    }

    private void logDebug(String info) {
        TntBleLog.d(TAG, info);
    }

    private void logError(String error) {
        TntBleLog.e(TAG, error);
    }

    /**
     * Closes the client first, then stops the server, waiting up to 1000 ms; an interrupt during
     * that wait is logged and both fields are cleared anyway.
     */
    private void stopServer() {
        logInfo("---server stop---");
        if (clientSocket != null) {
            clientSocket.close();
        }
        clientSocket = null;


        if (server != null) {
            try {
                server.stop(1000);
            } catch (InterruptedException e) {
                logError("stopServer Error:" + e.getLocalizedMessage());
            }
        }
        server = null;
    }

    /**
     * clientConnected, clientDisconnect and onAddressInUse are called directly on the socket
     * thread, while the packet callbacks go through ThreadUtils.execute; the packet callbacks
     * always receive a successfully parsed response.
     */
    interface WebSocketOperationListener {

        void onAddressInUse();

        void clientDisconnect();

        void clientConnected();

        void clientTips(@NonNull TipsRsp rsp);

        void onUniversalErr(@NonNull UniversalErrRsp rsp);

        void onSayHello(@NonNull SayHelloRsp rsp);

        void onHeartbeatPing(@NonNull HeartbeatPing heartbeatPing);

        void onWifiClose(@NonNull WifiCloseRsp rsp);

        void onOtherMessage(@NonNull byte[] data);

    }
}
