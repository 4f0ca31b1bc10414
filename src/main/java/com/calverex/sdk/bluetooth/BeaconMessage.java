/*
 * Gathers the frames of one message into slots by their index; bytes joins the slots once
 * isComplete reports every one filled.
 */
package com.calverex.sdk.bluetooth;

import java.io.ByteArrayOutputStream;

/**
 * Collects the parts of one multi-frame beacon message, in index order.
 */
public class BeaconMessage {
    private byte[][] parts;
    String key;
    String pid;

    public void add(BeaconFrame frame) {
        // A frame with a different total discards all parts kept so far; a total of 0 still makes
        // one slot.
        if (parts == null || parts.length != frame.total) {
            parts = new byte[Math.max(frame.total, 1)][];
        }
        // A frame whose index lies past the last slot is ignored, and a repeated index overwrites
        // the earlier part.
        if (frame.index < parts.length) {
            parts[frame.index] = frame.bytes;
        }
        // Key and pid always come from the latest frame added.
        key = frame.key;
        pid = frame.pid;
    }

    /** Whether every part has come. */
    public boolean isComplete() {
        if (parts == null) {
            return false;
        }
        for (byte[] part : parts) {
            if (part == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Call only after isComplete returns true, because an empty slot or an unset parts array would
     * throw here.
     */
    byte[] bytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "beacon{key=" + key + ", pid=" + pid + "}";
    }
}
