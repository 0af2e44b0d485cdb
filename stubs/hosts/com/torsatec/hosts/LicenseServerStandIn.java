package com.torsatec.hosts;

import com.sun.net.httpserver.HttpServer;
import com.torsatec.penblesdk.utils.LicenseChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the pen SDK's licence server on 127.0.0.1. It refuses every request
 * (checkCustomer, checkSn, saveOperation) with an error code, and keeps what it was asked.
 * start() points the SDK's setting at it.
 */
public class LicenseServerStandIn {

    public static final String REFUSAL = "{\"errcode\":4003,\"errmsg\":\"not licensed\",\"data\":null}";

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public LicenseServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path and method gets the same refusal, and the request is never checked. The
        // refusal travels with HTTP status 200, so a client sees it only in the JSON errcode.
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            requests.add(exchange.getRequestURI().getPath() + "?" + body);
            byte[] answer = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    public LicenseServerStandIn start() {
        server.start();
        System.setProperty(LicenseChecker.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        return this;
    }

    public void stop() {
        System.clearProperty(LicenseChecker.SERVER_SETTING);
        server.stop(0);
    }

    /** Paths asked, each followed by "?" and the form body. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
