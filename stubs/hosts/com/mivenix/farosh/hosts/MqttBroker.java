package com.mivenix.farosh.hosts;

import com.mivenix.farosh.services.mqtt.MqttManager;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Stands in for the MQTT broker the app and its speech devices meet at: an in-process moquette
 * broker on 127.0.0.1 at a free port, without persistence, open to any client. {@link #start()}
 * points the app's setting ({@link MqttManager#BROKER_PROPERTY}) at it; call it before a user
 * logs in. One broker serves the whole test run.
 */
public final class MqttBroker {
    private static MqttBroker running;

    private final Server server = new Server();
    private final int port;

    private MqttBroker() throws IOException {
        // the broker reports the port it got for "0" only once bound, so a free one is picked here
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        final Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        server.startServer(new MemoryConfig(properties));
        for (int tries = 0; ; tries++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                if (tries == 50) {
                    throw notYet;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw notYet;
                }
            }
        }
    }

    /** The running broker (started on first use), with the app's setting pointed at it. */
    public static synchronized MqttBroker start() throws IOException {
        if (running == null) {
            running = new MqttBroker();
            Runtime.getRuntime().addShutdownHook(new Thread(running.server::stopServer));
        }
        System.setProperty(MqttManager.BROKER_PROPERTY, running.url());
        return running;
    }

    /** The address clients connect to, tcp://127.0.0.1:port. */
    public String url() {
        return "tcp://127.0.0.1:" + port;
    }
}
