package com.calverex.sdk.bluetooth;

import com.calverex.sdk.ble.core.protocol.entity.ConnectOpt;
import com.calverex.sdk.ble.core.protocol.entity.ConnectParam;

/**
 * What a connection flow is built from: how to reach the device and who it is.
 */
public class ppqdbbq {
    private final ConnectOpt opt;
    private final ConnectParam param;

    /**
     * Both values are kept as passed, nulls included, and the getters return the same references.
     */
    public ppqdbbq(ConnectOpt opt, ConnectParam param) {
        this.opt = opt;
        this.param = param;
    }

    public ConnectOpt bppdpdq() {
        return opt;
    }

    public ConnectParam qddqppb() {
        return param;
    }
}
