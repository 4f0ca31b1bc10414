package com.calverex.sdk.matterlib;

import java.io.ByteArrayOutputStream;

/**
 * Builds a command's fields as a TLV structure: each field an octet string under a context tag.
 */
public class CommandPayloadBuilder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int commandId;
    private boolean finished;

    public CommandPayloadBuilder() {
        out.write(0x15);
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public int getCommandId() {
        return commandId;
    }

    public void addField(TlvContextTag tag, byte[] value) {
        if (finished) {
            throw new IllegalStateException("payload already finished");
        }
        byte[] v = value == null ? new byte[0] : value;
        if (v.length > 0xFFFF) {
            throw new IllegalArgumentException("field too long");
        }
        boolean shortLength = v.length <= 0xFF;
        out.write(0x20 | (shortLength ? 0x10 : 0x11));
        out.write(tag.tag);
        out.write(v.length);
        if (!shortLength) {
            out.write(v.length >> 8);
        }
        out.write(v, 0, v.length);
    }

    public void finish() {
        if (!finished) {
            out.write(0x18);
            finished = true;
        }
    }

    public byte[] build() {
        return out.toByteArray();
    }
}
