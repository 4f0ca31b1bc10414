/*
 * Device stand-in (devices are not rebuilt here): a device in AP mode taking a TLS-PSK channel on
 * 127.0.0.1 (identity: its uuid, key: SHA-256 of its PIN). It opens each payload sent over the
 * channel ([int length][int type][12-byte IV][AES-GCM ciphertext and tag], the GCM key being
 * SHA-256("gcm" + PIN + uuid) cut to 16 bytes) and keeps the type and text it got.
 */
package com.calverex.smart.standin;

import org.bouncycastle.tls.PSKTlsServer;
import org.bouncycastle.tls.TlsPSKIdentityManager;
import org.bouncycastle.tls.TlsServerProtocol;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TlsDeviceStandIn implements AutoCloseable {

    private final String pin;
    private final String uuid;
    private final ServerSocket server;
    private final AtomicInteger handshakes = new AtomicInteger();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    public TlsDeviceStandIn(String pin, String uuid) throws IOException {
        this.pin = pin;
        this.uuid = uuid;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "tls-device-" + uuid);
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** How many channels were tried, made or not. */
    public int handshakes() {
        return handshakes.get();
    }

    /** What the device opened, as "type:text", in order. */
    public BlockingQueue<String> received() {
        return received;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                handshakes.incrementAndGet();
                TlsServerProtocol protocol = new TlsServerProtocol(socket.getInputStream(), socket.getOutputStream());
                protocol.accept(new PSKTlsServer(new BcTlsCrypto(new SecureRandom()), new TlsPSKIdentityManager() {
                    @Override
                    public byte[] getHint() {
                        return null;
                    }

                    @Override
                    public byte[] getPSK(byte[] identity) {
                        return Arrays.equals(identity, uuid.getBytes(StandardCharsets.UTF_8)) ? sha256(pin) : null;
                    }
                }));
                DataInputStream in = new DataInputStream(protocol.getInputStream());
                while (true) {
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    received.add(open(payload));
                }
            } catch (IOException | GeneralSecurityException e) {
                // channel ended or refused; wait for the next
            }
        }
    }

    private String open(byte[] payload) throws GeneralSecurityException {
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        int type = buffer.getInt();
        byte[] iv = new byte[12];
        buffer.get(iv);
        byte[] sealed = new byte[buffer.remaining()];
        buffer.get(sealed);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(sha256("gcm" + pin + uuid), 16), "AES"),
                new GCMParameterSpec(128, iv));
        cipher.updateAAD(Arrays.copyOf(payload, 4));
        return type + ":" + new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
