package com.mivenix.farosh.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the backend endpoints of the app's start and home screen: the user's info, record
 * sections, the paged record list, voice use and the tracking
 * address (the activation check is in OtgRoutes).
 */
public final class StartRoutes {
    private StartRoutes() {
    }

    public static void install(Backend backend) {
        Store store = backend.store;

        backend.route("GET", "business/user/info/get", r -> userJson(r.user()));

        backend.route("GET", "business/record/section", r -> {
            Store.User user = r.user();
            JsonArray list = new JsonArray();
            for (Store.Section section : store.sectionsOf(user)) {
                list.add(sectionJson(store, user, section));
            }
            return list;
        });

        backend.route("GET", "business/record/list", r -> {
            Store.User user = r.user();
            long sectionId = r.number("sectionId", -1);
            long filterType = r.number("filterType", 0);
            List<Store.Rec> found = new ArrayList<>();
            for (Store.Rec rec : store.recordsOf(user)) {
                boolean mine = rec.userId == user.userId;
                if ((sectionId == -1 || rec.sectionId == sectionId)
                        && (filterType == 0 || (filterType == 1) == mine)) {
                    found.add(rec);
                }
            }
            found.sort(order(r.number("orderType", 1)));
            long page = Math.max(1, r.number("page", 1));
            long size = Math.max(1, r.number("size", 20));
            JsonArray list = new JsonArray();
            for (long i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                list.add(recordJson(user, found.get((int) i)));
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("total", found.size());
            envelope.add("list", list);
            return envelope;
        });

        backend.route("GET", "business/user/voice/info", r -> {
            Store.User user = r.user();
            long total = 0;
            for (Store.Rec rec : store.records) {
                if (rec.userId == user.userId) {
                    total += rec.duration;
                }
            }
            JsonObject sum = new JsonObject();
            sum.addProperty("durationSum", total);
            return sum;
        });

        backend.route("POST", "busng", r -> {
            store.tracked.add(JsonParser.parseString(r.body).getAsJsonObject());
            return "ok";
        });
    }

    /** 1 = newest created first, 2 = newest updated first, 3 = by name. */
    private static Comparator<Store.Rec> order(long orderType) {
        if (orderType == 3) {
            return Comparator.comparing(rec -> rec.name == null ? "" : rec.name);
        }
        if (orderType == 2) {
            return Comparator.comparingLong((Store.Rec rec) -> rec.updateTime).reversed();
        }
        return Comparator.comparingLong((Store.Rec rec) -> rec.createTime).reversed();
    }

    public static JsonObject userJson(Store.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", user.userId);
        json.addProperty("nickName", user.nickName);
        json.addProperty("avatar", user.avatar);
        json.add("extension", user.extension.deepCopy());
        json.add("config", user.config.deepCopy());
        json.add("deviceConfig", user.deviceConfig.deepCopy());
        return json;
    }

    public static JsonObject sectionJson(Store store, Store.User user, Store.Section section) {
        int count = 0;
        for (Store.Rec rec : store.recordsOf(user)) {
            if (rec.sectionId == section.sectionId) {
                count++;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("sectionId", section.sectionId);
        json.addProperty("sectionName", section.sectionName);
        json.addProperty("createTime", String.valueOf(section.createTime));
        json.addProperty("count", count);
        return json;
    }

    /** role: 0 own, 1 own and shared with others, 2 shared by someone else. */
    public static JsonObject recordJson(Store.User user, Store.Rec rec) {
        JsonObject json = new JsonObject();
        json.addProperty("id", rec.id);
        json.addProperty("sectionId", rec.sectionId);
        json.addProperty("name", rec.name);
        json.addProperty("description", rec.description);
        json.addProperty("createTime", rec.createTime);
        json.addProperty("updateTime", rec.updateTime);
        json.addProperty("duration", rec.duration);
        json.addProperty("recordType", String.valueOf(rec.recordType));
        json.addProperty("deviceType", rec.deviceType);
        json.addProperty("objectId", rec.objectId);
        json.addProperty("role", rec.userId == user.userId ? (rec.members.isEmpty() ? 0 : 1) : 2);
        return json;
    }
}
