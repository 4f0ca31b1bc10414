/*
 * Runs an in-memory moquette MQTT broker on a free loopback port for each test and points the
 * SDK's MQTT URL at it. before() finds a free port, starts the broker there with anonymous access
 * and no persistence or websocket listener, and then publishes the tcp URL in url and in
 * ThingSmartNetWork.mMqttUrl. after(), or an earlier stop(), shuts the broker down.
 */
package com.calverex.smart.testing;

import com.calverex.smart.android.network.ThingSmartNetWork;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

/**
 * An MQTT broker (moquette) on 127.0.0.1, set as the SDK's broker.
 */
public class BrokerRule extends ExternalResource {

    private Server broker;
    public String url;

    @Override
    protected void before() throws IOException {
        int port;
        // Port 0 makes the OS pick a free port; the socket is closed at once so the broker can
        // bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("websocket_port", "disabled");
        broker = new Server();
        broker.startServer(new MemoryConfig(config));
        url = "tcp://127.0.0.1:" + port;
        // Set only after startServer returns, so the SDK is given a URL that already has a
        // listener.
        ThingSmartNetWork.mMqttUrl = url;
    }

    public void stop() {
        // The null check lets stop() run twice, as it does when a test stops the broker and
        // after() then runs.
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    @Override
    protected void after() {
        stop();
    }
}
