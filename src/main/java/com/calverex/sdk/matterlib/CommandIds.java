package com.calverex.sdk.matterlib;

/**
 * Command ids the cluster helpers send.
 */
public final class CommandIds {
    /** The invoke of a command whose fields are a TLV structure. */
    public static final int INVOKE_COMMAND_ID = 0;

    private CommandIds() {
    }
}
