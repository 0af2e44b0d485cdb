package com.mivenix.farosh.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the backend endpoints of the record list jobs on home: rename and delete a record,
 * search, the record categories (create, rename, delete, order, move records into one), new online
 * and translate records, the sort and filter setting, and the membership that comes with a pen
 * (bind verify / dev bind). Everything is kept in the backend's {@link Store}.
 */
public final class RecordRoutes {
    /** Record type numerals of the app's Record.RecordType. */
    public static final int TYPE_TRANSLATION = 3;
    public static final int TYPE_VOICE_TEXT_RECORD = 4;
    private static final String PEN_OFFERS = "record.penOffers";

    private RecordRoutes() {
    }

    /** A membership the backend offers with one pen: its period and who claimed it. */
    public static final class PenOffer {
        public final long startTime;
        public final long endTime;
        public volatile long claimedBy;

        PenOffer(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /** Lets the backend offer a membership with the pen of this serial number. */
    public static PenOffer offerWithPen(Store store, String deviceId, long startTime, long endTime) {
        PenOffer offer = new PenOffer(startTime, endTime);
        penOffers(store).put(deviceId, offer);
        return offer;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, PenOffer> penOffers(Store store) {
        return (Map<String, PenOffer>) store.extra.computeIfAbsent(PEN_OFFERS, k -> new ConcurrentHashMap<String, PenOffer>());
    }

    public static void install(Backend backend) {
        Store store = backend.store;

        backend.route("PUT", "business/record/name", r -> {
            Store.Rec rec = ownRecord(store, r.user(), r.header("recordId"));
            String name = r.query.get("name");
            if (name == null || name.trim().isEmpty()) {
                throw new Backend.Failure("1", "名称不能为空");
            }
            rec.name = name;
            rec.updateTime = System.currentTimeMillis();
            return "";
        });

        backend.route("DELETE", "business/record", r -> {
            store.records.remove(ownRecord(store, r.user(), r.header("recordId")));
            return "";
        });

        backend.route("GET", "business/record/search", r -> {
            Store.User user = r.user();
            String keywords = r.query.get("keywords");
            List<Store.Rec> found = new ArrayList<>();
            for (Store.Rec rec : store.recordsOf(user)) {
                if (keywords != null && !keywords.isEmpty()
                        && (contains(rec.name, keywords) || contains(rec.description, keywords))) {
                    found.add(rec);
                }
            }
            found.sort((a, b) -> Long.compare(b.updateTime, a.updateTime));
            return page(user, found, r.number("page", 1), r.number("size", 20));
        });

        backend.route("POST", "business/record/section", r -> {
            Store.User user = r.user();
            String name = r.json(JsonObject.class).get("sectionName").getAsString();
            if (name.trim().isEmpty()) {
                throw new Backend.Failure("1", "名称不能为空");
            }
            return store.addSection(user, name).sectionId;
        });

        backend.route("PUT", "business/record/section", r -> {
            JsonObject body = r.json(JsonObject.class);
            Store.Section section = ownSection(store, r.user(), body.get("sectionId").getAsLong());
            String name = body.get("sectionName").getAsString();
            if (name.trim().isEmpty()) {
                throw new Backend.Failure("1", "名称不能为空");
            }
            section.sectionName = name;
            return "";
        });

        backend.route("DELETE", "business/record/section", r -> {
            Store.User user = r.user();
            Store.Section section = ownSection(store, user, r.number("sectionId", 0));
            store.sections.remove(section);
            for (Store.Rec rec : store.recordsOf(user)) {
                if (rec.sectionId == section.sectionId) {
                    rec.sectionId = -1;
                }
            }
            return "";
        });

        backend.route("PUT", "business/record/section/move", r -> {
            Store.User user = r.user();
            Store.Rec rec = ownRecord(store, user, r.header("recordId"));
            rec.sectionId = targetSection(store, user, r.number("sectionId", -1));
            return "";
        });

        backend.route("PUT", "business/record/section/batch/move", r -> {
            Store.User user = r.user();
            JsonObject body = r.json(JsonObject.class);
            long sectionId = targetSection(store, user, body.get("sectionId").getAsLong());
            List<Store.Rec> moving = new ArrayList<>();
            JsonElement ids = body.get("recordIds");
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    moving.add(ownRecord(store, user, id.getAsString()));
                }
            }
            for (Store.Rec rec : moving) {
                rec.sectionId = sectionId;
            }
            return "";
        });

        // The user's sections take the order of the ids sent; sections left out follow them.
        backend.route("PUT", "business/record/section/order", r -> {
            Store.User user = r.user();
            List<Store.Section> ordered = new ArrayList<>();
            for (JsonElement id : r.json(JsonArray.class)) {
                ordered.add(ownSection(store, user, id.getAsLong()));
            }
            for (Store.Section section : store.sectionsOf(user)) {
                if (!ordered.contains(section)) {
                    ordered.add(section);
                }
            }
            synchronized (store.sections) {
                store.sections.removeAll(ordered);
                store.sections.addAll(ordered);
            }
            return "";
        });

        backend.route("GET", "business/record/online", r -> newRecord(store, r, TYPE_VOICE_TEXT_RECORD));
        backend.route("GET", "business/record/translate", r -> newRecord(store, r, TYPE_TRANSLATION));

        backend.route("PUT", "business/user/config/update", r -> {
            Store.User user = r.user();
            String config = r.json(JsonObject.class).get("config").getAsString();
            JsonObject fields = JsonParser.parseString(config).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                user.config.add(field.getKey(), field.getValue());
            }
            return "";
        });

        // bindStatus 1: nothing to claim with this pen (claimed already, or none offered).
        backend.route("POST", "business/activationCode/app/dev/bind/verify", r -> {
            r.user();
            PenOffer offer = penOffers(store).get(deviceId(r));
            JsonObject result = new JsonObject();
            result.addProperty("bindStatus", offer == null || offer.claimedBy != 0 ? 1 : 0);
            result.addProperty("startTime", offer == null ? 0 : offer.startTime);
            result.addProperty("endTime", offer == null ? 0 : offer.endTime);
            return result;
        });

        backend.route("POST", "business/activationCode/app/dev/bind", r -> {
            Store.User user = r.user();
            PenOffer offer = penOffers(store).get(deviceId(r));
            if (offer == null || offer.claimedBy != 0) {
                throw new Backend.Failure("1", "该设备没有可领取的会员");
            }
            offer.claimedBy = user.userId;
            return "";
        });
    }

    private static Object newRecord(Store store, Backend.Request r, int recordType) throws Backend.Failure {
        Store.User user = r.user();
        String name = r.query.get("recordName");
        if (name == null || name.trim().isEmpty()) {
            throw new Backend.Failure("1", "名称不能为空");
        }
        Store.Rec rec = store.addRecord(user, -1, name);
        rec.recordType = recordType;
        rec.deviceType = (int) r.number("deviceType", 0);
        rec.objectId = "obj-" + rec.id;
        JsonObject res = new JsonObject();
        res.addProperty("objectId", rec.objectId);
        res.addProperty("recordId", rec.id);
        return res;
    }

    private static JsonObject page(Store.User user, List<Store.Rec> found, long page, long size) {
        page = Math.max(1, page);
        size = Math.max(1, size);
        JsonArray list = new JsonArray();
        for (long i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            list.add(StartRoutes.recordJson(user, found.get((int) i)));
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("total", found.size());
        envelope.add("list", list);
        return envelope;
    }

    private static boolean contains(String text, String keywords) {
        return text != null && text.contains(keywords);
    }

    private static String deviceId(Backend.Request r) throws Backend.Failure {
        JsonElement id = r.json(JsonObject.class).get("deviceId");
        if (id == null || id.isJsonNull() || id.getAsString().isEmpty()) {
            throw new Backend.Failure("1", "设备号为空");
        }
        return id.getAsString();
    }

    /** A record the user owns; a shared one may not be changed. */
    private static Store.Rec ownRecord(Store store, Store.User user, String recordId) throws Backend.Failure {
        Store.Rec rec = recordId == null ? null : store.findRecord(Long.parseLong(recordId));
        if (rec == null || rec.userId != user.userId) {
            throw new Backend.Failure("1", "记录不存在");
        }
        return rec;
    }

    private static Store.Section ownSection(Store store, Store.User user, long sectionId) throws Backend.Failure {
        for (Store.Section section : store.sectionsOf(user)) {
            if (section.sectionId == sectionId) {
                return section;
            }
        }
        throw new Backend.Failure("1", "分类不存在");
    }

    /** -1 (no section) or one of the user's sections. */
    private static long targetSection(Store store, Store.User user, long sectionId) throws Backend.Failure {
        return sectionId == -1 ? -1 : ownSection(store, user, sectionId).sectionId;
    }
}
