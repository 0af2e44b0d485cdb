package com.mivenix.farosh.hosts;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivenix.farosh.libs.managers.AudioStreamManager;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the audio gateway that AudioStreamManager streams a live recording to, on
 * 127.0.0.1 (the app's setting {@link AudioStreamManager#GATEWAY_PROPERTY} is pointed at it):
 * /audio/stream/websocket. JSON-RPC "stat" (id 1) is answered with the object's last chunk
 * number, "config" (id 2) with the object and chunk it goes on from; binary frames of 404 bytes are
 * [index u32 LE][400 bytes of audio], a shorter one is the unindexed rest, an empty one ends the
 * stream and is answered with a notice (no id) of the object and its chunk count. The audio of each
 * object is kept in index order.
 */
public final class AudioGateway extends LocalSocketServer {
    /** What the gateway keeps of one object's stream. */
    public static final class Stream {
        public final String objectId;
        final TreeMap<Integer, byte[]> chunks = new TreeMap<>();
        byte[] rest = new byte[0];
        public volatile boolean finished;

        Stream(String objectId) {
            this.objectId = objectId;
        }

        /** The audio received so far, in index order. */
        public synchronized byte[] audio() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] chunk : chunks.values()) {
                out.write(chunk, 0, chunk.length);
            }
            out.write(rest, 0, rest.length);
            return out.toByteArray();
        }

        synchronized int lastChunk() {
            return chunks.isEmpty() ? 0 : chunks.lastKey();
        }
    }

    public final Map<String, Stream> streams = new ConcurrentHashMap<>();

    /** Starts it and points the app's setting at it. */
    public AudioGateway begin() throws InterruptedException {
        begin(AudioStreamManager.GATEWAY_PROPERTY);
        return this;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        String objectId = request.getAsJsonObject("params").get("objectId").getAsString();
        Stream stream = streams.computeIfAbsent(objectId, Stream::new);
        conn.setAttachment(stream);
        JsonObject result = new JsonObject();
        result.addProperty("objectId", objectId);
        result.addProperty("chunkNumber", stream.lastChunk());
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        answer.add("result", result);
        answer.add("id", request.get("id"));
        conn.send(answer.toString());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        Stream stream = conn.getAttachment();
        if (stream == null) {
            return;
        }
        synchronized (stream) {
            if (bytes.remaining() == 404) {
                int index = bytes.order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] chunk = new byte[400];
                bytes.get(chunk);
                stream.chunks.put(index, chunk);
            } else if (bytes.hasRemaining()) {
                stream.rest = new byte[bytes.remaining()];
                bytes.get(stream.rest);
            } else {
                stream.finished = true;
                JsonObject result = new JsonObject();
                result.addProperty("objectId", stream.objectId);
                result.addProperty("chunkNumber", stream.chunks.size() + (stream.rest.length > 0 ? 1 : 0));
                JsonObject notice = new JsonObject();
                notice.addProperty("jsonrpc", "2.0");
                notice.add("result", result);
                conn.send(notice.toString());
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }
}
