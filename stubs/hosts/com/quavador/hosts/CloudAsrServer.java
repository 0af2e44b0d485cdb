// Stand-in for the speech SDK's cloud recognition websocket server, on 127.0.0.1. The server
// authenticates each connection by its signature, made with a device secret that only the SDK's
// licence server issues; no such server exists here, so this stand-in refuses every connection
// at the handshake with "401 Unauthorized". It keeps the request lines it received.
package com.quavador.hosts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudAsrServer implements AutoCloseable {
    private final ServerSocket server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public CloudAsrServer() throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::serve, "cloud-asr-server");
        t.setDaemon(true);
        t.start();
    }

    /** ws:// address of the recognition endpoint. */
    public String url() {
        return "ws://127.0.0.1:" + server.getLocalPort() + "/runtime/v2/recognize";
    }

    /** Request lines received, e.g. "GET /runtime/v2/recognize?productId=... HTTP/1.1". */
    public List<String> requests() {
        return requests;
    }

    private void serve() {
        while (!server.isClosed()) {
            // Only the first request line is kept, and the headers are read and dropped. So no
            // handshake is ever upgraded, unlike a websocket server, which answers a valid
            // handshake with 101 Switching Protocols.
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                String line = in.readLine();
                if (line != null) requests.add(line);
                while (line != null && !line.isEmpty()) {
                    line = in.readLine();
                }
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (IOException e) {
                // closed
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
