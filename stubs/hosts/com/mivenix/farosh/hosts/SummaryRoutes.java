package com.mivenix.farosh.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the backend endpoints of meeting summaries, contacts and cooperation. A record's
 * summary is kept as saved; a record without one gets a default summary built from its
 * transcript (subject = first sentence, decisions and to-dos = sentences carrying decision or
 * action words). Cooperators are kept per record with their roles (1 view, 2 edit, 3 manage);
 * invitations of unregistered numbers are kept too. Everything lives in the backend's Store.
 */
public final class SummaryRoutes {
    private static final String KEY = "summary.data";
    static final String[] DECISION_WORDS = {"决定", "确定", "同意", "通过", "决议", "decide", "agreed"};
    static final String[] TODO_WORDS = {"需要", "负责", "跟进", "完成", "安排", "待办", "todo", "will"};

    private SummaryRoutes() {
    }

    /** The stand-in's data. */
    public static final class Data {
        /** Saved summary bodies ({"content":[...]}) by record id. */
        public final Map<Long, JsonObject> summaries = new ConcurrentHashMap<>();
        /** Contacts by user id. */
        public final Map<Long, Set<String>> contacts = new ConcurrentHashMap<>();
        /** Cooperators' roles by record id, then user id. */
        public final Map<Long, Map<Long, Integer>> roles = new ConcurrentHashMap<>();
        /** Users each user has added before, newest last. */
        public final Map<Long, List<Long>> recent = new ConcurrentHashMap<>();
        /** Invitations sent: record id, mobile, role. */
        public final List<JsonObject> invites = new CopyOnWriteArrayList<>();

        public Map<Long, Integer> roles(long recordId) {
            return roles.computeIfAbsent(recordId, k -> new LinkedHashMap<>());
        }
    }

    public static Data data(Store store) {
        return (Data) store.extra.computeIfAbsent(KEY, k -> new Data());
    }

    public static void install(Backend backend) {
        Store store = backend.store;
        Data data = data(store);

        backend.route("GET", "business/record/summary", r -> {
            Store.Rec rec = record(store, data, r);
            JsonObject saved = data.summaries.get(rec.id);
            JsonObject answer = new JsonObject();
            if (saved != null) {
                answer.addProperty("isDefault", 0);
                answer.add("content", saved.get("content").deepCopy());
            } else {
                answer.addProperty("isDefault", 1);
                answer.add("content", build(PlaybackRoutes.data(store).extra(rec.id).content, rec.createTime));
            }
            return answer;
        });
        backend.route("POST", "business/record/summary", r -> {
            Store.Rec rec = record(store, data, r);
            if (role(data, rec, r.user().userId) == 1) {
                throw new Backend.Failure("1", "没有编辑权限");
            }
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            if (!body.has("content") || !body.get("content").isJsonArray()) {
                throw new Backend.Failure("1", "参数错误");
            }
            data.summaries.put(rec.id, body);
            return "";
        });

        backend.route("POST", "business/contact/list", r -> {
            Set<String> own = data.contacts.computeIfAbsent(r.user().userId, k -> new LinkedHashSet<>());
            for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                if (!e.isJsonNull() && !e.getAsString().trim().isEmpty()) {
                    own.add(e.getAsString().trim());
                }
            }
            return "";
        });
        backend.route("GET", "business/contact/list", r -> {
            String name = r.query.getOrDefault("name", "");
            JsonArray list = new JsonArray();
            for (String c : data.contacts.getOrDefault(r.user().userId, new LinkedHashSet<>())) {
                if (c.contains(name)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", c);
                    list.add(o);
                }
            }
            return list;
        });

        backend.route("GET", "business/cooperate/user/list", r -> {
            Store.Rec rec = record(store, data, r);
            List<JsonObject> all = new ArrayList<>();
            Store.User owner = store.users.get(rec.userId);
            if (owner != null) {
                all.add(row(owner, 3));
            }
            for (Map.Entry<Long, Integer> e : data.roles(rec.id).entrySet()) {
                Store.User u = store.users.get(e.getKey());
                if (u != null) {
                    all.add(row(u, e.getValue()));
                }
            }
            int size = (int) r.number("size", 10);
            int from = (int) Math.max(0, (r.number("page", 1) - 1) * size);
            return page(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())), all.size());
        });
        backend.route("GET", "business/cooperate/user/recent/list", r -> {
            Store.Rec rec = record(store, data, r);
            List<JsonObject> all = new ArrayList<>();
            List<Long> recent = new ArrayList<>(data.recent.getOrDefault(r.user().userId, new ArrayList<>()));
            for (int i = recent.size() - 1; i >= 0; i--) {
                Store.User u = store.users.get(recent.get(i));
                if (u != null) {
                    all.add(row(u, data.roles(rec.id).getOrDefault(u.userId, 0)));
                }
            }
            int size = (int) r.number("size", 10);
            int from = (int) Math.max(0, (r.number("page", 1) - 1) * size);
            return page(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())), all.size());
        });
        backend.route("GET", "business/cooperate/user/search", r -> {
            Store.Rec rec = record(store, data, r);
            String key = r.query.getOrDefault("key", "");
            List<JsonObject> all = new ArrayList<>();
            for (Store.User u : store.users.values()) {
                if (key.equals(u.account) && u.userId != rec.userId) {
                    all.add(row(u, data.roles(rec.id).getOrDefault(u.userId, 0)));
                }
            }
            return page(all, all.size());
        });
        backend.route("POST", "business/cooperate/user", r -> {
            Store.Rec rec = manage(store, data, r);
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            long userId = body.get("userId").getAsLong();
            int roleId = checkedRole(body);
            if (!store.users.containsKey(userId) || userId == rec.userId) {
                throw new Backend.Failure("1", "用户不存在");
            }
            if (data.roles(rec.id).containsKey(userId)) {
                throw new Backend.Failure("1", "已是协作人");
            }
            data.roles(rec.id).put(userId, roleId);
            rec.members.add(userId);
            List<Long> recent = data.recent.computeIfAbsent(r.user().userId, k -> new CopyOnWriteArrayList<>());
            recent.remove(userId);
            recent.add(userId);
            return "";
        });
        backend.route("PUT", "business/cooperate/user", r -> {
            Store.Rec rec = manage(store, data, r);
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            long userId = body.get("userId").getAsLong();
            int roleId = checkedRole(body);
            if (!data.roles(rec.id).containsKey(userId)) {
                throw new Backend.Failure("1", "不是协作人");
            }
            data.roles(rec.id).put(userId, roleId);
            return "";
        });
        backend.route("DELETE", "business/cooperate/user", r -> {
            Store.Rec rec = manage(store, data, r);
            long userId = r.number("userId", -1);
            if (data.roles(rec.id).remove(userId) == null) {
                throw new Backend.Failure("1", "不是协作人");
            }
            rec.members.remove(userId);
            return "";
        });
        backend.route("DELETE", "business/cooperate/user/leave", r -> {
            Store.Rec rec = record(store, data, r);
            long userId = r.user().userId;
            if (userId == rec.userId || data.roles(rec.id).remove(userId) == null) {
                throw new Backend.Failure("1", "无法退出协作");
            }
            rec.members.remove(userId);
            return "";
        });
        backend.route("POST", "business/cooperate/user/invite", r -> {
            Store.Rec rec = manage(store, data, r);
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            String mobile = body.has("mobile") ? body.get("mobile").getAsString() : "";
            int roleId = checkedRole(body);
            if (!mobile.matches("1\\d{10}")) {
                throw new Backend.Failure("1", "手机号格式错误");
            }
            if (store.findUser(mobile) != null) {
                throw new Backend.Failure("1", "该用户已注册");
            }
            JsonObject invite = new JsonObject();
            invite.addProperty("recordId", rec.id);
            invite.addProperty("mobile", mobile);
            invite.addProperty("roleId", roleId);
            data.invites.add(invite);
            return "";
        });
    }

    /** The default summary of a transcript: basic info with the subject, decisions, to-dos. */
    static JsonArray build(String transcript, long time) {
        List<String> sentences = sentences(transcript);
        JsonObject basic = new JsonObject();
        String subject = sentences.isEmpty() ? "" : sentences.get(0);
        basic.addProperty("subject", subject.length() > 30 ? subject.substring(0, 30) : subject);
        basic.addProperty("time", time);
        basic.add("participants", new JsonArray());
        StringBuilder decisions = new StringBuilder();
        JsonArray todos = new JsonArray();
        for (String s : sentences) {
            if (contains(s, DECISION_WORDS)) {
                decisions.append("<p>").append(s).append("</p>");
            } else if (contains(s, TODO_WORDS)) {
                JsonObject todo = new JsonObject();
                todo.addProperty("content", s);
                todo.addProperty("owner", "");
                todo.addProperty("limitTime", 0);
                todos.add(todo);
            }
        }
        JsonArray content = new JsonArray();
        content.add(envelope("基本信息", 1, basic));
        content.add(envelope("决策事项", 2, new com.google.gson.JsonPrimitive(decisions.toString())));
        content.add(envelope("待办事项", 3, todos));
        return content;
    }

    /** Sentences of a transcript: a JSON list of pieces with "txt" (or "text"), or plain text. */
    static List<String> sentences(String transcript) {
        StringBuilder text = new StringBuilder();
        try {
            JsonElement parsed = JsonParser.parseString(transcript == null ? "" : transcript);
            if (parsed.isJsonArray()) {
                for (JsonElement e : parsed.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    String t = o.has("txt") ? o.get("txt").getAsString() : o.has("text") ? o.get("text").getAsString() : "";
                    text.append(t).append('\n');
                }
            } else {
                text.append(transcript);
            }
        } catch (RuntimeException e) {
            text.append(transcript);
        }
        List<String> out = new ArrayList<>();
        for (String s : text.toString().split("[。！？!?.;；\\n]+")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static boolean contains(String s, String[] words) {
        for (String w : words) {
            if (s.toLowerCase().contains(w)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject envelope(String name, int type, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("type", type);
        o.add("value", value);
        return o;
    }

    private static JsonObject row(Store.User u, int roleId) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("roleId", roleId);
        o.addProperty("mobile", u.account);
        o.addProperty("nickName", u.nickName);
        return o;
    }

    private static JsonObject page(List<JsonObject> rows, int total) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        o.add("list", list);
        o.addProperty("total", total);
        return o;
    }

    private static int checkedRole(JsonObject body) throws Backend.Failure {
        int roleId = body.has("roleId") ? body.get("roleId").getAsInt() : 0;
        if (roleId != 1 && roleId != 2) {
            throw new Backend.Failure("1", "权限错误");
        }
        return roleId;
    }

    /** The user's role on a record: 3 for the owner, the kept role for a cooperator, else 0. */
    static int role(Data data, Store.Rec rec, long userId) {
        return userId == rec.userId ? 3 : data.roles(rec.id).getOrDefault(userId, 0);
    }

    private static Store.Rec record(Store store, Data data, Backend.Request r) throws Backend.Failure {
        Store.User user = r.user();
        String id = r.header("recordId");
        Store.Rec rec = id == null ? null : store.findRecord(Long.parseLong(id));
        if (rec == null || role(data, rec, user.userId) == 0 && !rec.members.contains(user.userId)) {
            throw new Backend.Failure("1", "记录不存在");
        }
        return rec;
    }

    private static Store.Rec manage(Store store, Data data, Backend.Request r) throws Backend.Failure {
        Store.Rec rec = record(store, data, r);
        if (role(data, rec, r.user().userId) != 3) {
            throw new Backend.Failure("1", "没有管理权限");
        }
        return rec;
    }
}
