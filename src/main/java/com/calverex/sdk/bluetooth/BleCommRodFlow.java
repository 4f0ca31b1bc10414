package com.calverex.sdk.bluetooth;

/**
 * The connection flow of one scanned device, built from its builder.
 */
public class BleCommRodFlow implements ppdbqqq {
    /**
     * The flow holds only its builder.
     */
    private final ppqdbbq builder;

    public BleCommRodFlow(ppqdbbq builder) {
        this.builder = builder;
    }
}
