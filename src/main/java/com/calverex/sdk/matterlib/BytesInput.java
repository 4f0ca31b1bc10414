package com.calverex.sdk.matterlib;

/**
 * TLV bytes read from the front.
 */
public class BytesInput {
    private final byte[] bytes;
    private int position;

    public BytesInput(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public boolean hasMore() {
        return position < bytes.length;
    }

    public int readByte() {
        if (position >= bytes.length) {
            throw new IllegalStateException("TLV ends early");
        }
        return bytes[position++] & 0xFF;
    }

    /** Reads an unsigned little-endian number of the given width. */
    public long readLittleEndian(int size) {
        long v = 0;
        for (int i = 0; i < size; i++) {
            v |= (long) readByte() << (8 * i);
        }
        return v;
    }

    public byte[] readBytes(int length) {
        if (length < 0 || position + length > bytes.length) {
            throw new IllegalStateException("TLV ends early");
        }
        byte[] out = new byte[length];
        System.arraycopy(bytes, position, out, 0, length);
        position += length;
        return out;
    }
}
