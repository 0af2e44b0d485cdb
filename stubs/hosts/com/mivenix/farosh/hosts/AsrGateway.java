package com.mivenix.farosh.hosts;

import com.google.gson.JsonObject;
import com.mivenix.farosh.services.asr.RtEngine;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the speech-recognition websocket gateway that RtEngine speaks to, on 127.0.0.1
 * (the app's setting {@link RtEngine#GATEWAY_PROPERTY} is pointed at it). Path
 * /asr/ws/{deviceId}/{userId}/{recordId}/{msSinceStart}?directOut&language&...; binary frames of
 * 16 kHz 16-bit mono PCM in, an empty frame ends the audio. It cuts the audio into utterances by
 * its energy (20 ms frames, speech above {@link #SPEECH_RMS}, an utterance ends after
 * {@link #PAUSE_MS} of quiet or with the audio) and answers in JSON: {"code":"0"} once audio
 * arrives, {"code":"8","data":{...,"text":"","var":partial}} every 500 ms of an utterance,
 * {"code":"8","data":{role,begin,end,from,to,text}} per utterance, and {"code":"9","data":{}}
 * after the end of the audio. Each sentence is made from the utterance's length and loudness in
 * the connection's language (zh unless "en"); with directOut=1 the result carries the pair to
 * translate (from the spoken language to the other one). It can refuse handshakes with an HTTP
 * error ({@link #refuse}) or drop them with no answer ({@link #drop}).
 */
public final class AsrGateway extends LocalSocketServer {
    public static final int SPEECH_RMS = 500;
    public static final int PAUSE_MS = 200;
    private static final int FRAME_BYTES = 640;

    /** One connection as the gateway saw it. */
    public static final class Connection {
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final List<String> sent = new CopyOnWriteArrayList<>();
        public volatile long audioBytes;
        public volatile String closeReason;
        private final byte[] pending = new byte[FRAME_BYTES];
        private int pendingLength;
        private long frames;
        private long speechStart = -1;
        private long lastSpeech;
        private double energy;
        private long speechFrames;
        private boolean acked;

        Connection(String descriptor) {
            URI uri = URI.create(descriptor);
            path = uri.getPath();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        public String language() {
            return "en".equals(query.get("language")) ? "en" : "zh";
        }

        long offset() {
            String[] segments = path.split("/");
            try {
                return Long.parseLong(segments[segments.length - 1]);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** Handshakes still to refuse with HTTP 404 (counted retries for the client); -1 refuses all. */
    public final AtomicInteger refuse = new AtomicInteger();
    /** Handshakes still to drop without any answer (uncounted retries); -1 drops all. */
    public final AtomicInteger drop = new AtomicInteger();
    /** Every handshake received (accepted, refused or dropped), oldest first. */
    public final List<String> handshakes = new CopyOnWriteArrayList<>();
    public final List<Connection> connections = new CopyOnWriteArrayList<>();

    /** Starts it and points the app's setting at it. */
    public AsrGateway begin() throws InterruptedException {
        begin(RtEngine.GATEWAY_PROPERTY);
        return this;
    }

    /** The sentence the gateway gives an utterance of that length and loudness (RMS in dBFS). */
    public static String sentence(String language, long millis, double dbfs) {
        String seconds = String.format(Locale.ROOT, "%.1f", millis / 1000.0);
        int loudness = dbfs < -30 ? 0 : dbfs < -12 ? 1 : 2;
        if ("en".equals(language)) {
            return "a " + new String[]{"quiet", "steady", "loud"}[loudness] + " utterance, " + seconds + " seconds long";
        }
        return "一段" + new String[]{"轻声", "平稳", "响亮"}[loudness] + "的话，长" + seconds + "秒";
    }

    /** The texts of the final results sent on all connections, in order. */
    public List<String> sentences() {
        List<String> texts = new ArrayList<>();
        for (Connection c : connections) {
            for (String message : c.sent) {
                JsonObject o = com.google.gson.JsonParser.parseString(message).getAsJsonObject();
                if ("8".equals(o.get("code").getAsString()) && o.getAsJsonObject("data").has("text")
                        && !o.getAsJsonObject("data").get("text").getAsString().isEmpty()) {
                    texts.add(o.getAsJsonObject("data").get("text").getAsString());
                }
            }
        }
        return Collections.unmodifiableList(texts);
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
            ClientHandshake request) throws InvalidDataException {
        handshakes.add(request.getResourceDescriptor());
        if (take(drop)) {
            ((org.java_websocket.WebSocketImpl) conn).closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
            throw new InvalidDataException(CloseFrame.ABNORMAL_CLOSE, "dropped");
        }
        if (take(refuse)) {
            // the HTTP error closes the connection, so the client's next try opens a new one
            try {
                ((org.java_websocket.WebSocketImpl) conn).getChannel().write(ByteBuffer.wrap(
                        "HTTP/1.1 404 Not Found\r\nConnection: close\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII)));
            } catch (java.io.IOException e) {
                // the client has gone: nothing to answer
            }
            ((org.java_websocket.WebSocketImpl) conn).closeConnection(CloseFrame.POLICY_VALIDATION, "refused");
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "refused");
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    private static boolean take(AtomicInteger counter) {
        while (true) {
            int n = counter.get();
            if (n == 0) {
                return false;
            }
            if (n < 0 || counter.compareAndSet(n, n - 1)) {
                return true;
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Connection c = new Connection(handshake.getResourceDescriptor());
        conn.setAttachment(c);
        connections.add(c);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        Connection c = conn.getAttachment();
        synchronized (c) {
            if (!bytes.hasRemaining()) {
                if (c.speechStart >= 0) {
                    endUtterance(conn, c);
                }
                send(conn, c, "9", new JsonObject());
                return;
            }
            if (!c.acked) {
                c.acked = true;
                JsonObject ack = new JsonObject();
                ack.addProperty("code", "0");
                c.sent.add(ack.toString());
                conn.send(ack.toString());
            }
            c.audioBytes += bytes.remaining();
            while (bytes.hasRemaining()) {
                int n = Math.min(bytes.remaining(), FRAME_BYTES - c.pendingLength);
                bytes.get(c.pending, c.pendingLength, n);
                c.pendingLength += n;
                if (c.pendingLength == FRAME_BYTES) {
                    frame(conn, c);
                    c.pendingLength = 0;
                }
            }
        }
    }

    /** One 20 ms frame: speech extends or starts the utterance, a long enough pause ends it. */
    private void frame(WebSocket conn, Connection c) {
        ByteBuffer samples = ByteBuffer.wrap(c.pending).order(ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        for (int i = 0; i < FRAME_BYTES / 2; i++) {
            double s = samples.getShort();
            sum += s * s;
        }
        double rms = Math.sqrt(sum / (FRAME_BYTES / 2));
        long now = c.frames++ * 20;
        if (rms >= SPEECH_RMS) {
            if (c.speechStart < 0) {
                c.speechStart = now;
                c.energy = 0;
                c.speechFrames = 0;
            }
            c.lastSpeech = now + 20;
            c.energy += sum / (FRAME_BYTES / 2);
            c.speechFrames++;
            if ((c.lastSpeech - c.speechStart) % 500 == 0) {
                JsonObject data = result(c, "");
                data.addProperty("var", sentence(c.language(), c.lastSpeech - c.speechStart, dbfs(c)));
                send(conn, c, "8", data);
            }
        } else if (c.speechStart >= 0 && now + 20 - c.lastSpeech >= PAUSE_MS) {
            endUtterance(conn, c);
        }
    }

    private static double dbfs(Connection c) {
        return 20 * Math.log10(Math.max(1, Math.sqrt(c.energy / c.speechFrames)) / 32768.0);
    }

    private void endUtterance(WebSocket conn, Connection c) {
        send(conn, c, "8", result(c, sentence(c.language(), c.lastSpeech - c.speechStart, dbfs(c))));
        c.speechStart = -1;
    }

    private static JsonObject result(Connection c, String text) {
        JsonObject data = new JsonObject();
        data.addProperty("role", 0);
        data.addProperty("begin", c.offset() + c.speechStart);
        data.addProperty("end", c.offset() + c.lastSpeech);
        if ("1".equals(c.query.get("directOut"))) {
            data.addProperty("from", c.language());
            data.addProperty("to", "en".equals(c.language()) ? "zh" : "en");
        }
        data.addProperty("text", text);
        return data;
    }

    private static void send(WebSocket conn, Connection c, String code, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("code", code);
        message.add("data", data);
        c.sent.add(message.toString());
        if (conn.isOpen()) {
            conn.send(message.toString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Connection c = conn.getAttachment();
        if (c != null) {
            c.closeReason = reason;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
