package com.mivenix.farosh.hosts;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the backend's activation codes (VIP / OTG transcription): the codes the backend
 * issued ({@link #issueCode}), each good for a number of days and for one account, and each
 * account's activation. The check answers from them: cause 0 never activated, 1 expired, 2
 * active, with the expiry time; nothing else activates an account.
 */
public final class OtgRoutes {
    private static final String CODES = "otg.activationCodes";
    private static final String ACTIVATIONS = "otg.activations";
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private OtgRoutes() {
    }

    /** An issued code: how long it activates for, and the account it was bound to (0 = none yet). */
    public static final class Code {
        public final long days;
        public volatile long boundTo;

        Code(long days) {
            this.days = days;
        }
    }

    /** Issues a new 16-character code good for the given number of days. */
    public static String issueCode(Store store, long days) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            code.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        codes(store).put(code.toString(), new Code(days));
        return code.toString();
    }

    /** The account's activation end (ms), 0 when it was never activated. */
    public static long expireTime(Store store, Store.User user) {
        Long end = activations(store).get(user.userId);
        return end == null ? 0 : end;
    }

    /** Sets the account's activation end (ms), e.g. one in the past for an expired activation. */
    public static void setExpireTime(Store store, Store.User user, long expireTime) {
        activations(store).put(user.userId, expireTime);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Code> codes(Store store) {
        return (Map<String, Code>) store.extra.computeIfAbsent(CODES, k -> new ConcurrentHashMap<String, Code>());
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Long> activations(Store store) {
        return (Map<Long, Long>) store.extra.computeIfAbsent(ACTIVATIONS, k -> new ConcurrentHashMap<Long, Long>());
    }

    public static void install(Backend backend) {
        Store store = backend.store;

        backend.route("POST", "business/activationCode/app/verify", r -> {
            long end = expireTime(store, r.user());
            JsonObject result = new JsonObject();
            result.addProperty("cause", end == 0 ? 0 : end < System.currentTimeMillis() ? 1 : 2);
            result.addProperty("expireTime", end);
            return result;
        });

        backend.route("POST", "business/activationCode/app/bind", r -> {
            Store.User user = r.user();
            JsonObject body = r.json(JsonObject.class);
            String text = body == null || !body.has("activationCode") || body.get("activationCode").isJsonNull()
                    ? "" : body.get("activationCode").getAsString();
            Code code = codes(store).get(text);
            if (code == null) {
                throw new Backend.Failure("1", "激活码无效");
            }
            synchronized (code) {
                if (code.boundTo != 0) {
                    throw new Backend.Failure("1", "激活码已被使用");
                }
                code.boundTo = user.userId;
            }
            long now = System.currentTimeMillis();
            long from = Math.max(now, expireTime(store, user));
            setExpireTime(store, user, from + code.days * 24L * 3600 * 1000);
            return "";
        });
    }
}
