package com.calverex.sdk.hardware;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One frame of a device's LAN connection: magic, sequence number, type, return code, data length,
 * data, and a CRC-32 of all before it (big-endian ints). Data under protocol 3.3 is AES-128
 * (ECB, PKCS#5) under the device's 16-character local key.
 */
public final class LanFrame {
    /**
     * Must be the first int of every frame; read rejects a frame that starts with anything else.
     */
    private static final int MAGIC = 0x4C414E31;
    /**
     * A 1 MiB cap on data, checked before the buffer is allocated, so a corrupt length cannot
     * force a huge allocation.
     */
    private static final int MAX_DATA = 1 << 20;

    public final int seq;
    public final int type;
    public final int code;
    public final byte[] data;

    private LanFrame(int seq, int type, int code, byte[] data) {
        this.seq = seq;
        this.type = type;
        this.code = code;
        this.data = data;
    }

    public static byte[] encode(int seq, int type, int code, byte[] data) {
        // 20 header bytes, then the data, then 4 CRC bytes. Empty data gives a 24-byte frame.
        ByteBuffer buffer = ByteBuffer.allocate(24 + data.length);
        buffer.putInt(MAGIC).putInt(seq).putInt(type).putInt(code).putInt(data.length).put(data);
        CRC32 crc = new CRC32();
        // The CRC covers the header and the data, but not itself.
        crc.update(buffer.array(), 0, 20 + data.length);
        buffer.putInt((int) crc.getValue());
        return buffer.array();
    }

    /**
     * Reads the next frame; an IOException for a broken one, as the connection can't resync.
     */
    public static LanFrame read(DataInputStream in) throws IOException {
        byte[] header = new byte[20];
        in.readFully(header);
        ByteBuffer buffer = ByteBuffer.wrap(header);
        // The length sits at byte 16, after the magic, seq, type and code.
        int length = buffer.getInt(16);
        if (buffer.getInt(0) != MAGIC || length < 0 || length > MAX_DATA) {
            throw new IOException("bad frame header");
        }
        byte[] data = new byte[length];
        in.readFully(data);
        CRC32 crc = new CRC32();
        crc.update(header);
        crc.update(data);
        // Both sides are compared as int, matching the cast encode uses.
        if (in.readInt() != (int) crc.getValue()) {
            throw new IOException("bad frame checksum");
        }
        return new LanFrame(buffer.getInt(4), buffer.getInt(8), buffer.getInt(12), data);
    }

    public static byte[] encrypt(byte[] data, String localKey) {
        return aes(Cipher.ENCRYPT_MODE, data, localKey);
    }

    /**
     * Null when the key does not fit the data.
     */
    public static byte[] decrypt(byte[] data, String localKey) {
        return aes(Cipher.DECRYPT_MODE, data, localKey);
    }

    private static byte[] aes(int mode, byte[] data, String localKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes form the AES key: 16 bytes for AES-128. A key length AES
            // cannot take throws here.
            cipher.init(mode, new SecretKeySpec(localKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            // Any failure, such as a bad key or padding that does not check out on decrypt,
            // returns null instead of throwing.
            return null;
        }
    }
}
