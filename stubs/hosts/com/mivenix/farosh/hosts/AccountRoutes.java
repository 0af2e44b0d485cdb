package com.mivenix.farosh.hosts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the backend endpoints of the account jobs: SMS codes, login by code or password,
 * sign-up, forgotten and first passwords, password change, QR login of another client, feedback,
 * the device config, and the plain web pages (agreement, privacy, help). Codes it "sends" are kept
 * in the {@link Store} where a test or the start can read them ({@link #sentCode}).
 */
public final class AccountRoutes {
    /** Code types of the app's VerificationCode. */
    public static final int CODE_LOGIN = 1;
    public static final int CODE_FORGOT = 2;
    public static final int CODE_SIGNUP = 3;

    private static final String CODES = "account.codes";
    private static final String CREDENTIALS = "account.pwCredentials";
    private static final String QR = "account.qr";
    private static final String FEEDBACK = "account.feedback";
    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    /** The code last sent to an account for a type, or null when none is pending. */
    public static String sentCode(Store store, String account, int type) {
        return codes(store).get(type + ":" + account);
    }

    /** A QR login another client shows: its uuid, and who bound it (0 until one does). */
    public static final class QrSession {
        public final String uuid = UUID.randomUUID().toString();
        public volatile long boundUser;
        public volatile String token;
    }

    /** Opens a QR login as another client would and returns it; its uuid is what the QR code holds. */
    public static QrSession openQrLogin(Store store) {
        QrSession session = new QrSession();
        qr(store).put(session.uuid, session);
        return session;
    }

    /** Feedback as received: content and mobile. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> feedback(Store store) {
        return (List<JsonObject>) store.extra.computeIfAbsent(FEEDBACK, k -> new CopyOnWriteArrayList<JsonObject>());
    }

    /** The credential a user got for setting a first password, or null. */
    public static String pwCredential(Store store, Store.User user) {
        return credentials(store).get(user.userId);
    }

    public static void install(Backend backend) {
        Store store = backend.store;

        backend.route("POST", "business/auth/account/login/send/sms", r -> {
            JsonObject body = r.json(JsonObject.class);
            String account = text(body, "userName");
            int type = body.has("type") ? body.get("type").getAsInt() : 0;
            if (account == null || !account.matches("^1\\d{10}$|^[^@\\s]+@[^@\\s]+$")) {
                throw new Backend.Failure("1", "账号格式不正确");
            }
            if (type == CODE_SIGNUP && store.findUser(account) != null) {
                throw new Backend.Failure("1", "该账号已注册");
            }
            if (type == CODE_FORGOT && store.findUser(account) == null) {
                throw new Backend.Failure("1", "该账号未注册");
            }
            if (type != CODE_LOGIN && type != CODE_FORGOT && type != CODE_SIGNUP) {
                throw new Backend.Failure("1", "验证码类型错误");
            }
            codes(store).put(type + ":" + account, String.format("%06d", RANDOM.nextInt(1000000)));
            return "";
        });

        // With smsCode: a code login, which registers an unknown mobile and gives a user without a
        // password a credential for setting one. With password: a password login.
        backend.route("POST", "business/auth/account/login", r -> {
            JsonObject body = r.json(JsonObject.class);
            String account = text(body, "userName");
            String smsCode = text(body, "smsCode");
            Store.User user = store.findUser(account);
            boolean isNew = false;
            if (smsCode != null) {
                takeCode(store, account, CODE_LOGIN, smsCode);
                if (user == null) {
                    user = store.addUser(account, null, account);
                    isNew = true;
                }
                if (user.password == null) {
                    credentials(store).put(user.userId, "cred-" + UUID.randomUUID());
                }
            } else if (user == null || user.password == null || !user.password.equals(text(body, "password"))) {
                throw new Backend.Failure("1", "账号或密码错误");
            }
            return tokens(store, user, isNew);
        });

        backend.route("POST", "business/auth/account/register", r -> {
            JsonObject body = r.json(JsonObject.class);
            String account = text(body, "userName");
            if (store.findUser(account) != null) {
                throw new Backend.Failure("1", "该账号已注册");
            }
            takeCode(store, account, CODE_SIGNUP, text(body, "verifyCode"));
            store.addUser(account, password(text(body, "password")), account);
            return "";
        });

        backend.route("POST", "business/auth/account/login/forget/pwd", r -> {
            JsonObject body = r.json(JsonObject.class);
            String account = text(body, "userName");
            Store.User user = store.findUser(account);
            if (user == null) {
                throw new Backend.Failure("1", "该账号未注册");
            }
            takeCode(store, account, CODE_FORGOT, text(body, "code"));
            user.password = password(text(body, "newPassword"));
            credentials(store).remove(user.userId);
            return tokens(store, user, false);
        });

        backend.route("PUT", "business/account/pwd/set", r -> {
            Store.User user = r.user();
            JsonObject body = r.json(JsonObject.class);
            String credential = credentials(store).get(user.userId);
            if (credential == null || !credential.equals(text(body, "pwCredential"))) {
                throw new Backend.Failure("1", "凭证无效");
            }
            if (!user.account.equals(text(body, "userName"))) {
                throw new Backend.Failure("1", "账号不匹配");
            }
            user.password = password(text(body, "password"));
            credentials(store).remove(user.userId);
            return "";
        });

        backend.route("PUT", "business/account/pwd/change", r -> {
            Store.User user = r.user();
            JsonObject body = r.json(JsonObject.class);
            if (!user.account.equals(text(body, "userName"))) {
                throw new Backend.Failure("1", "账号不匹配");
            }
            if (user.password == null || !user.password.equals(text(body, "oldPassword"))) {
                throw new Backend.Failure("1", "原密码错误");
            }
            user.password = password(text(body, "newPassword"));
            return "";
        });

        // The other client's QR session is bound to the user; it then holds the user's session.
        backend.route("POST", "business/account/login/qr/bind", r -> {
            Store.User user = r.user();
            JsonObject body = r.json(JsonObject.class);
            QrSession session = qr(store).get(String.valueOf(text(body, "uuid")));
            if (session == null || session.boundUser != 0) {
                throw new Backend.Failure("1", "二维码已失效");
            }
            if (store.userOfRefreshToken(text(body, "rmemToken")) != user) {
                throw new Backend.Failure("1", "登录状态无效");
            }
            session.boundUser = user.userId;
            session.token = store.issueAccessToken(user);
            return "";
        });

        backend.route("POST", "business/user/feedback", r -> {
            r.user();
            JsonObject body = r.json(JsonObject.class);
            if (text(body, "content") == null || text(body, "content").isEmpty()) {
                throw new Backend.Failure("1", "内容不能为空");
            }
            feedback(store).add(body);
            return "";
        });

        backend.route("GET", "business/user/device/config", r -> r.user().deviceConfig.toString());

        backend.route("PUT", "business/user/device/config", r -> {
            Store.User user = r.user();
            for (Map.Entry<String, JsonElement> field : r.json(JsonObject.class).entrySet()) {
                user.deviceConfig.add(field.getKey(), field.getValue());
            }
            return "";
        });

        for (String page : new String[] {"privacy", "agreement", "help"}) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page
                    + "</title></head><body><h1>" + page + "</h1></body></html>";
            backend.page("assets/pages/" + page + "/index.html", html);
            if (page.equals("help")) {
                // the devices' help and guide addresses name their page after "#", which is not sent: they ask for "/"
                backend.page("", html);
            }
        }
    }

    private static JsonObject tokens(Store store, Store.User user, boolean isNew) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("userId", user.userId);
        envelope.addProperty("isNewUser", isNew);
        envelope.addProperty("pwCredential", credentials(store).get(user.userId));
        envelope.add("AIMT-RMEM-AUTH", token(store.issueRefreshToken(user), 30L * 24 * 3600));
        envelope.add("AIMT-TOKEN", token(store.issueAccessToken(user), 2L * 3600));
        return envelope;
    }

    private static JsonObject token(String value, long expireIn) {
        JsonObject token = new JsonObject();
        token.addProperty("expire_in", expireIn);
        token.addProperty("value", value);
        return token;
    }

    /** A code must be the one last sent to the account for that type; it is used up. */
    private static void takeCode(Store store, String account, int type, String code) throws Backend.Failure {
        String key = type + ":" + account;
        String sent = codes(store).get(key);
        if (sent == null || !sent.equals(code)) {
            throw new Backend.Failure("1", "验证码错误");
        }
        codes(store).remove(key);
    }

    private static String password(String password) throws Backend.Failure {
        if (password == null || !password.matches("^\\S{6,16}$")) {
            throw new Backend.Failure("1", "密码格式不正确");
        }
        return password;
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body == null ? null : body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> codes(Store store) {
        return (Map<String, String>) store.extra.computeIfAbsent(CODES, k -> new ConcurrentHashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, String> credentials(Store store) {
        return (Map<Long, String>) store.extra.computeIfAbsent(CREDENTIALS, k -> new ConcurrentHashMap<Long, String>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, QrSession> qr(Store store) {
        return (Map<String, QrSession>) store.extra.computeIfAbsent(QR, k -> new ConcurrentHashMap<String, QrSession>());
    }
}
