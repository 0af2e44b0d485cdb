package com.mivenix.farosh.hosts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the app's REST backend (the API endpoint, and the tracking address that the app
 * sends to the same machine): an HTTP server on 127.0.0.1 at a free port that answers in the
 * app's envelope form {"code":"0","data":...,"message":...}. Endpoints are added by route, each
 * area from its own class (e.g. StartRoutes.install(backend)); the data lives in {@link #store}.
 * Every request it got is kept in {@link #received()} for tests.
 */
public final class Backend implements AutoCloseable {
    /** Code of an unknown or expired access token; the app retries with its refresh token. */
    public static final String ACCESS_TOKEN_EXPIRED = "201630";
    /** Code of a session that is over; the app sends the user to login. */
    public static final String LOGIN_REQUIRED = "201632";

    /** Answers one request with the envelope's data, or throws {@link Failure}. */
    public interface Handler {
        Object handle(Request request) throws Failure;
    }

    /** An error envelope: code other than "0", with a message. */
    public static final class Failure extends Exception {
        public final String code;

        public Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final Store store;
    public final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();

    public Backend(Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The base URL, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Adds or replaces the handler of a method and a path relative to the base URL. */
    public Backend route(String method, String path, Handler handler) {
        routes.put(method.toUpperCase() + " " + strip(path), handler);
        return this;
    }

    /** Serves a plain HTML page (not an envelope) to GET at a path relative to the base URL. */
    public Backend page(String path, String html) {
        pages.put(strip(path), html);
        return this;
    }

    /** A non-envelope answer: status, content type, bytes and extra headers (HEAD: headers only). */
    public static final class Raw {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Answers one request with a raw (non-envelope) answer. */
    public interface RawHandler {
        Raw handle(Request request);
    }

    private final Map<String, RawHandler> raws = new ConcurrentHashMap<>();

    /** Adds or replaces a raw (non-envelope) handler of a method and path; it goes before route. */
    public Backend raw(String method, String path, RawHandler handler) {
        raws.put(method.toUpperCase() + " " + strip(path), handler);
        return this;
    }

    /** The requests served so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests served so far to a method and path. */
    public List<Request> received(String method, String path) {
        List<Request> found = new ArrayList<>();
        for (Request r : received()) {
            if (r.method.equals(method.toUpperCase()) && r.path.equals(strip(path))) {
                found.add(r);
            }
        }
        return found;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(this, exchange);
        received.add(request);
        String page = request.method.equals("GET") ? pages.get(request.path) : null;
        if (page != null) {
            byte[] html = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
            exchange.close();
            return;
        }
        RawHandler rawHandler = raws.get(request.method + " " + request.path);
        if (rawHandler != null) {
            Raw raw = rawHandler.handle(request);
            exchange.getResponseHeaders().set("Content-Type", raw.contentType);
            raw.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            if (request.method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(raw.body.length));
                exchange.sendResponseHeaders(raw.status, -1);
            } else {
                exchange.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(raw.body);
                }
            }
            exchange.close();
            return;
        }
        Handler handler = routes.get(request.method + " " + request.path);
        JsonObject envelope = new JsonObject();
        int status = 200;
        if (handler == null) {
            status = 404;
            envelope.addProperty("code", "404");
            envelope.addProperty("message", "no route " + request.method + " " + request.path);
        } else {
            try {
                Object data = handler.handle(request);
                envelope.addProperty("code", "0");
                envelope.add("data", gson.toJsonTree(data));
                envelope.addProperty("message", "success");
            } catch (Failure failure) {
                envelope.addProperty("code", failure.code);
                envelope.addProperty("message", failure.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                envelope.addProperty("code", "500");
                envelope.addProperty("message", String.valueOf(e));
            }
        }
        byte[] body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        if (request.renewedToken != null) {
            exchange.getResponseHeaders().set("AIMT-TOKEN", request.renewedToken);
        }
        if (request.method.equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** One request as the backend got it. */
    public static final class Request {
        public final String method;
        /** The path without the leading "/". */
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;
        /** The body as sent (the string form above is read as UTF-8). */
        public final byte[] rawBody;
        private final Backend backend;
        private String renewedToken;

        Request(Backend backend, HttpExchange exchange) throws IOException {
            this.backend = backend;
            method = exchange.getRequestMethod().toUpperCase();
            path = strip(exchange.getRequestURI().getPath());
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                body = bytes.toString("UTF-8");
                rawBody = bytes.toByteArray();
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The body read as JSON into the given type. */
        public <T> T json(Class<T> type) {
            return backend.gson.fromJson(body, type);
        }

        /** A query parameter as a number, or the fallback when it is absent. */
        public long number(String name, long fallback) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
        }

        /**
         * The user whose access token the request carries. With no valid access token the request
         * may carry a refresh token (AIMT-RMEM-AUTH): a valid one renews the access token, which the
         * answer carries in its AIMT-TOKEN header.
         */
        public Store.User user() throws Failure {
            Store store = backend.store;
            Store.User user = store.userOfAccessToken(header("AIMT-TOKEN"));
            if (user != null) {
                return user;
            }
            String refresh = header("AIMT-RMEM-AUTH");
            if (refresh != null) {
                user = store.userOfRefreshToken(refresh);
                if (user == null) {
                    throw new Failure(LOGIN_REQUIRED, "请重新登录");
                }
                renewedToken = store.issueAccessToken(user);
                return user;
            }
            if (header("AIMT-TOKEN") != null) {
                throw new Failure(ACCESS_TOKEN_EXPIRED, "token expired");
            }
            throw new Failure(LOGIN_REQUIRED, "请重新登录");
        }
    }
}
