package com.mivenix.farosh.hosts;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The backend stand-in's data, kept in memory for the life of one backend: users and their tokens,
 * record sections, records and the tracking messages it was sent. Areas add their own data in
 * {@link #extra} or in fields they add here.
 */
public final class Store {
    private final AtomicLong ids = new AtomicLong(1000);
    public final Map<Long, User> users = new ConcurrentHashMap<>();
    public final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    public final Map<String, Long> refreshTokens = new ConcurrentHashMap<>();
    public final List<Section> sections = new CopyOnWriteArrayList<>();
    public final List<Rec> records = new CopyOnWriteArrayList<>();
    /** Tracking messages, as sent. */
    public final List<JsonObject> tracked = new CopyOnWriteArrayList<>();
    /** Anything else an area keeps, by a key of its choice. */
    public final Map<String, Object> extra = new ConcurrentHashMap<>();

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** A user account with what GET business/user/info/get returns. */
    public static final class User {
        public long userId;
        public String account;
        public String password;
        public String nickName;
        public String avatar;
        /** The app's UserConfig fields (back_play, sort_type, filter_type, ...). */
        public JsonObject config = new JsonObject();
        /** The app's DeviceConfig fields (auto_upload). */
        public JsonObject deviceConfig = new JsonObject();
        /** The app's UserExtension fields (mobile, pwCredential, ...). */
        public JsonObject extension = new JsonObject();
    }

    /** A record category of one user. */
    public static final class Section {
        public long sectionId;
        public long userId;
        public String sectionName;
        public long createTime;
    }

    /** A record; fields are those of the app's Record, plus its owner. */
    public static final class Rec {
        public long id;
        public long userId;
        public long sectionId = -1;
        public String name;
        public String description;
        public long createTime;
        public long updateTime;
        public long duration;
        /** Record type numeral (1, 2, 3, ...). */
        public int recordType = 1;
        public int deviceType;
        public String objectId;
        /** Users other than the owner who may see the record. */
        public final List<Long> members = new CopyOnWriteArrayList<>();
    }

    public User addUser(String account, String password, String nickName) {
        User user = new User();
        user.userId = nextId();
        user.account = account;
        user.password = password;
        user.nickName = nickName;
        user.extension.addProperty("mobile", account);
        user.config.addProperty("sort_type", 2);
        user.config.addProperty("filter_type", 0);
        user.config.addProperty("back_play", 0);
        user.deviceConfig.addProperty("auto_upload", 0);
        users.put(user.userId, user);
        return user;
    }

    public User findUser(String account) {
        for (User user : users.values()) {
            if (account != null && account.equals(user.account)) {
                return user;
            }
        }
        return null;
    }

    public String issueAccessToken(User user) {
        String token = "at-" + UUID.randomUUID();
        accessTokens.put(token, user.userId);
        return token;
    }

    public String issueRefreshToken(User user) {
        String token = "rt-" + UUID.randomUUID();
        refreshTokens.put(token, user.userId);
        return token;
    }

    public User userOfAccessToken(String token) {
        Long id = token == null ? null : accessTokens.get(token);
        return id == null ? null : users.get(id);
    }

    public User userOfRefreshToken(String token) {
        Long id = token == null ? null : refreshTokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Ends every session of a user. */
    public void revokeTokens(User user) {
        accessTokens.values().removeIf(id -> id == user.userId);
        refreshTokens.values().removeIf(id -> id == user.userId);
    }

    public Section addSection(User user, String name) {
        Section section = new Section();
        section.sectionId = nextId();
        section.userId = user.userId;
        section.sectionName = name;
        section.createTime = System.currentTimeMillis();
        sections.add(section);
        return section;
    }

    public List<Section> sectionsOf(User user) {
        List<Section> found = new ArrayList<>();
        for (Section section : sections) {
            if (section.userId == user.userId) {
                found.add(section);
            }
        }
        return found;
    }

    public Rec addRecord(User user, long sectionId, String name) {
        Rec rec = new Rec();
        rec.id = nextId();
        rec.userId = user.userId;
        rec.sectionId = sectionId;
        rec.name = name;
        rec.createTime = System.currentTimeMillis();
        rec.updateTime = rec.createTime;
        records.add(rec);
        return rec;
    }

    public Rec findRecord(long id) {
        for (Rec rec : records) {
            if (rec.id == id) {
                return rec;
            }
        }
        return null;
    }

    /** The records a user owns or shares, in no order. */
    public List<Rec> recordsOf(User user) {
        List<Rec> found = new ArrayList<>();
        for (Rec rec : records) {
            if (rec.userId == user.userId || rec.members.contains(user.userId)) {
                found.add(rec);
            }
        }
        return Collections.unmodifiableList(found);
    }
}
