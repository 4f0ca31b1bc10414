/*
 * Stand-in for the native network library's TLS facade (the library itself is not served by any
 * registry). Only the members the SDK calls are here, doing their work in Java with BouncyCastle's
 * TLS: one channel at a time to a device in AP mode. A channel made with the device's PIN and
 * uuid is TLS-PSK (identity: the uuid, key: SHA-256 of the PIN) and gives the AES-GCM key of the
 * payloads, SHA-256("gcm" + PIN + uuid) cut to 16 bytes. A payload sent over the channel is
 * [int length][int type][12-byte IV][ciphertext and tag], the type also being the GCM's
 * associated data.
 */
package com.calverex.smart.android.device;

import com.calverex.smart.android.device.callback.ApConfigUDPDataCallback;

import org.bouncycastle.tls.BasicTlsPSKIdentity;
import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.PSKTlsClient;
import org.bouncycastle.tls.ServerOnlyTlsAuthentication;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsClient;
import org.bouncycastle.tls.TlsClientProtocol;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ThingNetworkInterface {

    public enum ProtocolVersion {
        LAN_PROTOCOL_VERSION_3_3,
        LAN_PROTOCOL_VERSION_3_4,
        LAN_PROTOCOL_VERSION_3_5
    }

    private static final ThingNetworkInterface INSTANCE = new ThingNetworkInterface();
    private static final int DEFAULT_TIMEOUT = 5000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Socket socket;
    private static TlsClientProtocol channel;
    private static byte[] gcmKey;

    private final Set<ApConfigUDPDataCallback> apConfigCallbacks = new CopyOnWriteArraySet<>();

    public static ThingNetworkInterface getInstance() {
        return INSTANCE;
    }

    public void removeApConfigResultCallback(ApConfigUDPDataCallback callback) {
        apConfigCallbacks.remove(callback);
    }

    /**
     * A TLS channel to the device, taking its certificate as it is (a device's own); 0 when made.
     */
    public static synchronized int createTlsChannel(String ip, int port, long timeoutMillis) {
        BcTlsCrypto crypto = new BcTlsCrypto(RANDOM);
        return open(ip, port, timeoutMillis, new DefaultTlsClient(crypto) {
            @Override
            public TlsAuthentication getAuthentication() {
                return new ServerOnlyTlsAuthentication() {
                    @Override
                    public void notifyServerCertificate(TlsServerCertificate serverCertificate) {
                        // devices present a certificate of their own making
                    }
                };
            }
        }, null);
    }

    /**
     * A TLS-PSK channel to the device, keyed by its PIN and uuid; 0 when made.
     */
    public static synchronized int createSecurityTlsChannel(String pin, String uuid, String ip, int port, long timeoutMillis) {
        if (pin == null || uuid == null) {
            return -1;
        }
        BcTlsCrypto crypto = new BcTlsCrypto(RANDOM);
        PSKTlsClient client = new PSKTlsClient(crypto,
                new BasicTlsPSKIdentity(uuid.getBytes(StandardCharsets.UTF_8), sha256(pin)));
        return open(ip, port, timeoutMillis, client, Arrays.copyOf(sha256("gcm" + pin + uuid), 16));
    }

    public static synchronized void closeTlsChannel() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
                // the socket is closed below anyway
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        channel = null;
        socket = null;
        gcmKey = null;
    }

    /**
     * Sends a payload over the channel; 0 when written.
     */
    public static synchronized int asyncSendOverTlsChannel(byte[] data, int length) {
        if (channel == null) {
            return -1;
        }
        try {
            DataOutputStream out = new DataOutputStream(channel.getOutputStream());
            out.writeInt(length);
            out.write(data, 0, length);
            out.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * [int type][IV][AES-GCM of the data]; null without a keyed channel.
     */
    public static synchronized byte[] encryptGcmDataForApConfigWithType(ProtocolVersion version, byte[] data, int type) {
        if (gcmKey == null || data == null || version != ProtocolVersion.LAN_PROTOCOL_VERSION_3_5) {
            return null;
        }
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            byte[] typeBytes = ByteBuffer.allocate(4).putInt(type).array();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(gcmKey, "AES"), new GCMParameterSpec(128, iv));
            cipher.updateAAD(typeBytes);
            byte[] sealed = cipher.doFinal(data);
            return ByteBuffer.allocate(16 + sealed.length).put(typeBytes).put(iv).put(sealed).array();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * This stand-in opens no UDP listener, so there is none on the port to shut.
     */
    public static void shutDownUDPListen(int port) {
    }

    private static int open(String ip, int port, long timeoutMillis, TlsClient client, byte[] key) {
        closeTlsChannel();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), timeoutMillis > 0 ? (int) timeoutMillis : DEFAULT_TIMEOUT);
            TlsClientProtocol protocol = new TlsClientProtocol(s.getInputStream(), s.getOutputStream());
            protocol.connect(client);
            socket = s;
            channel = protocol;
            gcmKey = key;
            return 0;
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // failed anyway
            }
            return -1;
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
