package com.calverex.sdk.bluetooth;

/**
 * The connection flow of one scanned device, built from its builder.
 */
public class ppqdbpp implements ppdbqqq {
    private final ppqdbbq builder;

    public ppqdbpp(ppqdbbq builder) {
        this.builder = builder;
    }
}
