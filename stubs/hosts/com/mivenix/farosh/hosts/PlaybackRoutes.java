package com.mivenix.farosh.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivenix.farosh.services.mqtt.MqttManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the backend endpoints of playback, notes, to-dos and uploads: a record's detail,
 * text, note, speaker setting and marks; transcription and correction tasks (a task ends after
 * {@link #POLLS_TO_FINISH} progress polls); audio upload, download (GET and HEAD with
 * Content-Length and Duration) and its waveform, computed from the audio with Debian's ffmpeg;
 * share codes; pictures; to-dos. Everything is kept in the backend's {@link Store}.
 */
public final class PlaybackRoutes {
    /** Progress polls after which a transcription or correction task is finished (then published over MQTT). */
    public static final int POLLS_TO_FINISH = 3;
    /** A task ends this long after its last progress answer, as a real one ends between polls. */
    private static final long FINISH_AFTER_MS = 1000;
    /** One waveform point per this many milliseconds of audio. */
    public static final int WAVE_STEP_MS = 500;
    private static final String KEY = "playback.data";

    private PlaybackRoutes() {
    }

    /** What the stand-in keeps for one record besides {@link Store.Rec}. */
    public static final class Extra {
        public volatile String content = "";
        public volatile String translateContent = "";
        public volatile String note = "";
        public volatile Integer speaker;
        /** The role of a member the record is shared with outside cooperation (1 view, 2 edit); the owner is 3. */
        public volatile int roleId = 2;
        public volatile int canToOffline = 1;
        public final List<Integer> marks = new CopyOnWriteArrayList<>();
        /** A running task's type (0 transcription, 1 AI correction, 3 manual), polls so far. */
        public volatile int taskType = -1;
        public volatile int polls;
        public volatile boolean uploaded;
        public volatile JsonObject uploadFinish;
    }

    /** The stand-in's data: per record extras, audio by object id, pictures, to-dos. */
    public static final class Data {
        public final Map<Long, Extra> extras = new ConcurrentHashMap<>();
        public final Map<String, byte[]> audio = new ConcurrentHashMap<>();
        public final List<byte[]> pictures = new CopyOnWriteArrayList<>();
        public final Map<Long, JsonObject> todos = new ConcurrentHashMap<>();

        public Extra extra(long recordId) {
            return extras.computeIfAbsent(recordId, k -> new Extra());
        }
    }

    public static Data data(Store store) {
        return (Data) store.extra.computeIfAbsent(KEY, k -> new Data());
    }

    /** Gives a record audio under a new object id, as an upload would. */
    public static String putAudio(Store store, Store.Rec rec, byte[] mp3) {
        rec.objectId = "obj" + store.nextId();
        data(store).audio.put(rec.objectId, mp3);
        return rec.objectId;
    }

    public static void install(Backend backend) {
        Store store = backend.store;
        Data data = data(store);

        backend.route("GET", "business/record/detail", r -> {
            Store.Rec rec = record(store, r);
            return detail(data, rec, role(store, rec, r.user()));
        });
        backend.route("PUT", "business/record/speaker", r -> {
            data.extra(record(store, r).id).speaker = (int) r.number("speaker", 0);
            return "ok";
        });
        backend.route("PUT", "business/record/revise", r -> {
            Store.Rec rec = record(store, r);
            JsonObject body = r.json(JsonObject.class);
            data.extra(rec.id).content = body != null && body.has("content") ? body.get("content").getAsString() : "";
            rec.updateTime = System.currentTimeMillis();
            return "ok";
        });
        backend.route("POST", "business/record/offline/start", r -> {
            Extra extra = data.extra(record(store, r).id);
            startTask(extra, 0);
            return "ok";
        });
        backend.route("GET", "business/record/online/offline/man/check", r -> {
            Store.Rec rec = record(store, r);
            return rec.objectId != null && data.audio.containsKey(rec.objectId);
        });
        backend.route("POST", "business/record/online/offline", r -> {
            Extra extra = data.extra(record(store, r).id);
            startTask(extra, (int) r.number("taskType", 1));
            return "ok";
        });
        backend.route("GET", "asr/offline/progress", r -> {
            Store.Rec rec = record(store, r);
            Extra extra = data.extra(rec.id);
            JsonObject progress = new JsonObject();
            if (extra.taskType < 0) {
                throw new Backend.Failure("1", "no task");
            }
            if (extra.polls == POLLS_TO_FINISH - 1) {
                finishLater(store, rec, extra);
            }
            extra.polls = Math.min(POLLS_TO_FINISH, extra.polls + 1);
            progress.addProperty("progress", extra.polls * 100 / POLLS_TO_FINISH);
            progress.addProperty("taskType", extra.taskType);
            return progress;
        });
        // The transcription state as the playback screen reads it: "null" no audio, "1" audio not
        // transcribed, "2" being transcribed, "" done.
        backend.route("GET", "asr/offline/status", r -> {
            Store.Rec rec = record(store, r);
            Extra extra = data.extra(rec.id);
            if (extra.taskType >= 0 && extra.polls < POLLS_TO_FINISH) {
                return "2";
            }
            if (extra.taskType >= 0) {
                return "";
            }
            return rec.objectId != null && data.audio.containsKey(rec.objectId) ? "1" : "null";
        });
        backend.route("GET", "business/record/offline", r -> {
            Store.User user = r.user();
            String name = r.query.get("recordName");
            Store.Rec rec = store.addRecord(user, -1, name == null ? "" : name);
            rec.recordType = (int) r.number("recordType", 1);
            rec.deviceType = (int) r.number("deviceType", 0);
            rec.objectId = "obj" + store.nextId();
            JsonObject res = new JsonObject();
            res.addProperty("objectId", rec.objectId);
            res.addProperty("recordId", rec.id);
            return res;
        });
        backend.raw("POST", "audio/stream/v1", r -> {
            String objectId = r.query.get("objectId");
            byte[] file = part(r, "file");
            if (objectId == null || file == null || part(r, "params") == null) {
                return new Backend.Raw(400, "text/plain", "missing part".getBytes(StandardCharsets.UTF_8));
            }
            data.audio.put(objectId, file);
            JsonObject res = new JsonObject();
            res.addProperty("objectId", objectId);
            return new Backend.Raw(200, "application/json", res.toString().getBytes(StandardCharsets.UTF_8));
        });
        Backend.RawHandler audio = r -> {
            byte[] mp3 = data.audio.get(String.valueOf(r.query.get("objectId")));
            if (mp3 == null) {
                return new Backend.Raw(404, "text/plain", new byte[0]);
            }
            Backend.Raw raw = new Backend.Raw(200, "audio/mpeg", mp3);
            raw.headers.put("Duration", String.valueOf(pcm(mp3).length / 32000f));
            return raw;
        };
        backend.raw("GET", "audio/stream/v1", audio);
        backend.raw("HEAD", "audio/stream/v1", audio);
        backend.raw("GET", "audio/wave/v1", r -> {
            byte[] mp3 = data.audio.get(String.valueOf(r.query.get("objectId")));
            if (mp3 == null) {
                return new Backend.Raw(404, "text/plain", new byte[0]);
            }
            return new Backend.Raw(200, "application/json", wave(pcm(mp3)).toString().getBytes(StandardCharsets.UTF_8));
        });
        backend.route("POST", "business/record/offline/upload/finish", r -> {
            Store.Rec rec = record(store, r);
            JsonObject body = r.json(JsonObject.class);
            JsonArray audios = body == null ? null : body.getAsJsonArray("audios");
            if (audios == null || audios.size() == 0) {
                throw new Backend.Failure("1", "no audio");
            }
            JsonObject first = audios.get(0).getAsJsonObject();
            String objectId = first.get("objectId").getAsString();
            if (!data.audio.containsKey(objectId)) {
                throw new Backend.Failure("1", "audio not uploaded");
            }
            rec.objectId = objectId;
            if (first.has("duration")) {
                rec.duration = first.get("duration").getAsLong();
            }
            Extra extra = data.extra(rec.id);
            extra.uploaded = true;
            extra.uploadFinish = body;
            return "ok";
        });
        backend.route("GET", "business/record/share/encrypt", r -> {
            Store.Rec rec = record(store, r);
            return Long.toHexString(rec.id * 1_000_003L ^ r.number("timestamp", 0));
        });
        backend.route("GET", "business/record/note", r -> data.extra(record(store, r).id).note);
        backend.route("POST", "business/record/note", r -> {
            JsonObject body = r.json(JsonObject.class);
            data.extra(record(store, r).id).note = body != null && body.has("content") ? body.get("content").getAsString() : "";
            return "ok";
        });
        backend.route("POST", "business/record/picture", r -> {
            r.user();
            byte[] file = part(r, "file");
            if (file == null) {
                throw new Backend.Failure("1", "no file");
            }
            data.pictures.add(file);
            return backend.url() + "business/record/picture/file?index=" + (data.pictures.size() - 1);
        });
        backend.raw("GET", "business/record/picture/file", r -> {
            int index = (int) r.number("index", -1);
            return index < 0 || index >= data.pictures.size() ? new Backend.Raw(404, "text/plain", new byte[0])
                    : new Backend.Raw(200, "image/jpeg", data.pictures.get(index));
        });

        backend.route("POST", "business/todo", r -> {
            Store.User user = r.user();
            JsonObject todo = r.json(JsonObject.class);
            long id = store.nextId();
            todo.addProperty("id", id);
            todo.addProperty("userId", user.userId);
            data.todos.put(id, todo);
            return String.valueOf(id);
        });
        backend.route("PUT", "business/todo/batch", r -> {
            Store.User user = r.user();
            JsonArray list = r.json(JsonArray.class);
            for (int i = 0; i < list.size(); i++) {
                JsonObject todo = list.get(i).getAsJsonObject();
                JsonObject kept = ownTodo(data, user, todo.get("id").getAsLong());
                for (String key : todo.keySet()) {
                    if (!key.equals("id") && !key.equals("userId")) {
                        kept.add(key, todo.get(key));
                    }
                }
            }
            return "ok";
        });
        backend.route("GET", "business/todo", r -> ownTodo(data, r.user(), r.number("id", -1)));
        backend.route("DELETE", "business/todo", r -> {
            JsonObject todo = ownTodo(data, r.user(), r.number("id", -1));
            data.todos.remove(todo.get("id").getAsLong());
            return "ok";
        });
        backend.route("GET", "business/todo/list", r -> {
            Store.User user = r.user();
            long begin = r.number("beginDate", Long.MIN_VALUE);
            long end = r.number("endDate", Long.MAX_VALUE);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject todo : data.todos.values()) {
                long limit = todo.has("limitTime") ? todo.get("limitTime").getAsLong() : 0;
                if (todo.get("userId").getAsLong() == user.userId && limit >= begin && limit <= end) {
                    found.add(todo);
                }
            }
            found.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
            return found;
        });
    }

    private static void startTask(Extra extra, int taskType) {
        extra.taskType = taskType;
        extra.polls = 0;
    }

    /**
     * Publishes record_offline / trans_finish_res, with the record's id and the text it then has,
     * through the broker the app's setting names (none set: no broker, nothing sent) to the apps
     * of the record's owner and members.
     */
    private static void finishLater(Store store, Store.Rec rec, Extra extra) {
        String broker = System.getProperty(MqttManager.BROKER_PROPERTY);
        if (broker == null) {
            return;
        }
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(FINISH_AFTER_MS);
                JsonObject finish = new JsonObject();
                finish.addProperty("recordId", rec.id);
                finish.addProperty("content", extra.content);
                JsonObject message = new JsonObject();
                message.addProperty("cmd", "record_offline");
                message.addProperty("type", "trans_finish_res");
                message.add("data", finish);
                message.addProperty("time", System.currentTimeMillis());
                MqttClient client = new MqttClient(broker, "backend_" + store.nextId(), new MemoryPersistence());
                client.connect();
                List<Long> users = new ArrayList<>(rec.members);
                users.add(rec.userId);
                for (long user : users) {
                    client.publish(MqttManager.appTopic(user), message.toString().getBytes(StandardCharsets.UTF_8), 1, false);
                }
                client.disconnect();
                client.close();
            } catch (InterruptedException | MqttException e) {
                throw new IllegalStateException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The user's role on a record: 3 for the owner, the role cooperation keeps, else the record's shared role. */
    static int role(Store store, Store.Rec rec, Store.User user) {
        return rec.userId == user.userId ? 3
                : SummaryRoutes.data(store).roles(rec.id).getOrDefault(user.userId, data(store).extra(rec.id).roleId);
    }

    static Store.Rec record(Store store, Backend.Request r) throws Backend.Failure {
        Store.User user = r.user();
        String id = r.header("recordId");
        Store.Rec rec = id == null ? null : store.findRecord(Long.parseLong(id));
        if (rec == null || (rec.userId != user.userId && !rec.members.contains(user.userId))) {
            throw new Backend.Failure("1", "记录不存在");
        }
        return rec;
    }

    private static JsonObject ownTodo(Data data, Store.User user, long id) throws Backend.Failure {
        JsonObject todo = data.todos.get(id);
        if (todo == null || todo.get("userId").getAsLong() != user.userId) {
            throw new Backend.Failure("1", "待办不存在");
        }
        return todo;
    }

    private static JsonObject detail(Data data, Store.Rec rec, int roleId) {
        Extra extra = data.extra(rec.id);
        JsonObject detail = new JsonObject();
        detail.addProperty("id", rec.id);
        detail.addProperty("name", rec.name);
        detail.addProperty("recordType", rec.recordType);
        detail.addProperty("content", extra.content);
        detail.addProperty("translateContent", extra.translateContent);
        detail.addProperty("roleId", roleId);
        detail.addProperty("canToOffline", extra.canToOffline);
        JsonObject voice = new JsonObject();
        byte[] mp3 = rec.objectId == null ? null : data.audio.get(rec.objectId);
        voice.addProperty("objectId", rec.objectId);
        voice.addProperty("duration", mp3 == null ? rec.duration : pcm(mp3).length / 32);
        voice.addProperty("speaker", extra.speaker);
        if (mp3 != null) {
            voice.addProperty("uploadStatus", "UPLOAD_COMPLETED");
        }
        detail.add("recordVoice", voice);
        JsonArray marks = new JsonArray();
        for (int mark : extra.marks) {
            JsonObject m = new JsonObject();
            m.addProperty("timestamps", mark);
            marks.add(m);
        }
        detail.add("markList", marks);
        detail.add("waveform", mp3 == null ? new JsonArray() : wave(pcm(mp3)));
        return detail;
    }

    /** The audio decoded by ffmpeg to 16 kHz mono 16-bit PCM (empty when it can't be decoded). */
    static byte[] pcm(byte[] audio) {
        try {
            File in = File.createTempFile("pb-audio", ".bin");
            try {
                Files.write(in.toPath(), audio);
                Process p = new ProcessBuilder("ffmpeg", "-v", "quiet", "-i", in.getPath(),
                        "-f", "s16le", "-ac", "1", "-ar", "16000", "-").redirectErrorStream(false).start();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream pcm = p.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = pcm.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                p.waitFor();
                return out.toByteArray();
            } finally {
                in.delete();
            }
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** One point per {@link #WAVE_STEP_MS}: the step's peak level, 0 to 100. */
    static JsonArray wave(byte[] pcm) {
        JsonArray wave = new JsonArray();
        int step = 16000 * WAVE_STEP_MS / 1000 * 2;
        for (int i = 0; i < pcm.length; i += step) {
            int peak = 0;
            for (int j = i; j + 1 < Math.min(pcm.length, i + step); j += 2) {
                peak = Math.max(peak, Math.abs((short) ((pcm[j] & 0xff) | (pcm[j + 1] << 8))));
            }
            wave.add(peak * 100 / 32768);
        }
        return wave;
    }

    /** The bytes of a multipart form part by name, or null. */
    static byte[] part(Backend.Request r, String name) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.rawBody;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                int from = headersEnd + 4;
                int to = next - 2;
                byte[] part = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, part, 0, part.length);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
