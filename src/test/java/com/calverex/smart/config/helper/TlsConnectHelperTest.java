package com.calverex.smart.config.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calverex.smart.android.device.ThingNetworkInterface;
import com.calverex.smart.standin.TlsDeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TlsConnectHelperTest {

    @After
    public void close() {
        // ThingNetworkInterface keeps the TLS channel statically, so it is closed after each test.
        ThingNetworkInterface.closeTlsChannel();
    }

    @Test
    public void keyedChannelCarriesEncryptedText() throws Exception {
        try (TlsDeviceStandIn device = new TlsDeviceStandIn("246810", "uuid-ap")) {
            assertTrue(TlsConnectHelper.connectHelperWithKey("246810", "uuid-ap", "127.0.0.1", device.port(), 2, 20));
            assertTrue(TlsConnectHelper.sendData("{\"ssid\":\"home\"}".getBytes(StandardCharsets.UTF_8), 7));
            // The device reports what it received as "<number passed to sendData>:<text>".
            assertEquals("7:{\"ssid\":\"home\"}", device.received().poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void refusedChannelIsRetriedThenFails() throws Exception {
        try (TlsDeviceStandIn device = new TlsDeviceStandIn("246810", "uuid-ap")) {
            assertFalse(TlsConnectHelper.connectHelperWithKey("000000", "uuid-ap", "127.0.0.1", device.port(), 2, 20));
            // With 2 passed after the port, three handshakes were made before giving up, one
            // attempt plus two retries.
            assertEquals(3, device.handshakes());
            // A failed connect leaves no open channel, so sendData returns false.
            assertFalse(TlsConnectHelper.sendData("{}".getBytes(StandardCharsets.UTF_8), 7));
        }
    }
}
