/*
 * Wraps a TLV context tag number and rejects, at construction, anything outside one byte.
 */
package com.calverex.sdk.matterlib;

/**
 * A context-specific TLV tag (0..255).
 */
public class TlvContextTag {
    public final int tag;

    public TlvContextTag(int tag) {
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("context tag out of range: " + tag);
        }
        this.tag = tag;
    }
}
