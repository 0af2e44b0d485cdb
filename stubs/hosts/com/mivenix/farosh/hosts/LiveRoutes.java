package com.mivenix.farosh.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend's live-recording and translation endpoints: the translation of a text zh↔en by a
 * small word table (unknown words passed through; the answer is the raw
 * {errId, errMsg, data:{from,to,src,transResults:[{dst}]}} form, not the envelope), the finish
 * of an online recording or translation (kept on the record: its audio's object, size and
 * duration, the original and translated text), a translation record's detail, and the commands
 * the live screen sends for a speech device (start, pause, continue, finish, restart, mark), kept
 * in {@link #commands(Store)} in order, a mark also on the record.
 */
public final class LiveRoutes {
    private static final String KEY = "live.commands";
    private static final Map<String, String> ZH_EN = new LinkedHashMap<>();
    private static final Map<String, String> EN_ZH = new LinkedHashMap<>();

    static {
        String[][] words = {{"你好", "hello"}, {"谢谢", "thanks"}, {"世界", "world"}, {"录音", "recording"},
                {"翻译", "translation"}, {"一段", "a"}, {"轻声", "quiet"}, {"平稳", "steady"}, {"响亮", "loud"},
                {"的话", "utterance"}, {"长", "long"}, {"秒", "seconds"}, {"，", ","}, {"。", "."}};
        for (String[] pair : words) {
            ZH_EN.put(pair[0], pair[1]);
            EN_ZH.put(pair[1], pair[0]);
        }
    }

    private LiveRoutes() {
    }

    /** A command of the live screen as the backend got it: its path's last part, record and body. */
    public static final class Command {
        public final String name;
        public final long recordId;
        public final JsonObject body;

        Command(String name, long recordId, JsonObject body) {
            this.name = name;
            this.recordId = recordId;
            this.body = body;
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Command> commands(Store store) {
        return (List<Command>) store.extra.computeIfAbsent(KEY, k -> new CopyOnWriteArrayList<Command>());
    }

    /** The text in the other language, word by word from the table; unknown words stay as they are. */
    public static String translate(String from, String to, String text) {
        if (text == null || from == null || from.equals(to)) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        if ("zh".equals(from)) {
            int i = 0;
            while (i < text.length()) {
                String word = null;
                for (int end = text.length(); end > i && word == null; end--) {
                    if (ZH_EN.containsKey(text.substring(i, end))) {
                        word = text.substring(i, end);
                    }
                }
                String token;
                if (word != null) {
                    token = ZH_EN.get(word);
                    i += word.length();
                } else {
                    int end = i + 1;
                    while (end < text.length() && !startsWord(text, end)) {
                        end++;
                    }
                    token = text.substring(i, end).trim();
                    i = end;
                }
                if (token.isEmpty()) {
                    continue;
                }
                if (out.length() > 0 && !token.matches("[,.]")) {
                    out.append(' ');
                }
                out.append(token);
            }
        } else {
            Matcher m = Pattern.compile("[A-Za-z]+|\\d+(\\.\\d+)?|\\S").matcher(text);
            boolean lastLatin = false;
            while (m.find()) {
                String word = m.group();
                String zh = EN_ZH.get(word.toLowerCase(Locale.ROOT));
                boolean latin = zh == null && word.matches("[A-Za-z].*");
                if (latin && lastLatin) {
                    out.append(' ');
                }
                out.append(zh != null ? zh : word);
                lastLatin = latin;
            }
        }
        return out.toString();
    }

    private static boolean startsWord(String text, int at) {
        for (String word : ZH_EN.keySet()) {
            if (text.startsWith(word, at)) {
                return true;
            }
        }
        return false;
    }

    public static void install(Backend backend) {
        Store store = backend.store;
        PlaybackRoutes.Data data = PlaybackRoutes.data(store);

        backend.raw("POST", "business/translation/translate", r -> {
            JsonObject body = r.json(JsonObject.class);
            JsonObject answer = new JsonObject();
            String from = string(body, "from");
            String to = string(body, "to");
            String text = string(body, "text");
            if (text == null || from == null || to == null) {
                answer.addProperty("errId", "1");
                answer.addProperty("errMsg", "参数错误");
            } else {
                JsonObject result = new JsonObject();
                result.addProperty("from", from);
                result.addProperty("to", to);
                result.addProperty("src", text);
                JsonArray list = new JsonArray();
                JsonObject dst = new JsonObject();
                dst.addProperty("dst", translate(from, to, text));
                list.add(dst);
                result.add("transResults", list);
                answer.addProperty("errId", "0");
                answer.add("data", result);
            }
            return new Backend.Raw(200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        });

        backend.route("POST", "business/record/online/finish", r -> {
            Store.Rec rec = own(store, r);
            JsonObject body = r.json(JsonObject.class);
            rec.objectId = string(body, "objectId");
            rec.duration = body.get("duration").getAsLong();
            rec.updateTime = System.currentTimeMillis();
            return "ok";
        });
        backend.route("POST", "business/record/translate/finish", r -> {
            Store.Rec rec = own(store, r);
            JsonObject body = r.json(JsonObject.class);
            rec.objectId = string(body, "objectId");
            rec.duration = body.get("duration").getAsLong();
            rec.updateTime = System.currentTimeMillis();
            PlaybackRoutes.Extra extra = data.extra(rec.id);
            extra.content = string(body, "content");
            extra.translateContent = string(body, "translateContent");
            return "ok";
        });
        backend.route("GET", "business/record/translate/detail", r -> {
            Store.Rec rec = PlaybackRoutes.record(store, r);
            Store.User user = r.user();
            PlaybackRoutes.Extra extra = data.extra(rec.id);
            JsonObject detail = new JsonObject();
            detail.addProperty("id", rec.id);
            detail.addProperty("name", rec.name);
            detail.addProperty("recordType", rec.recordType);
            detail.addProperty("content", extra.content);
            detail.addProperty("translateContent", extra.translateContent);
            detail.addProperty("roleId", PlaybackRoutes.role(store, rec, user));
            JsonObject voice = new JsonObject();
            voice.addProperty("objectId", rec.objectId);
            voice.addProperty("duration", rec.duration);
            detail.add("recordVoice", voice);
            return detail;
        });

        for (String name : new String[]{"start", "pause", "continue", "finish", "restart", "mark"}) {
            backend.route("POST", "business/mqtt/record/" + name, r -> {
                r.user();
                String id = r.header("recordId");
                JsonObject body = r.json(JsonObject.class);
                Command command = new Command(name, id == null ? 0 : Long.parseLong(id), body);
                if (name.equals("mark")) {
                    data.extra(own(store, r).id).marks.add(body.get("timestamps").getAsInt());
                }
                commands(store).add(command);
                return "ok";
            });
        }
    }

    private static Store.Rec own(Store store, Backend.Request r) throws Backend.Failure {
        Store.User user = r.user();
        String id = r.header("recordId");
        Store.Rec rec = id == null ? null : store.findRecord(Long.parseLong(id));
        if (rec == null || rec.userId != user.userId) {
            throw new Backend.Failure("1", "记录不存在");
        }
        return rec;
    }

    private static String string(JsonObject body, String name) {
        return body == null || !body.has(name) || body.get(name).isJsonNull() ? null : body.get(name).getAsString();
    }
}
