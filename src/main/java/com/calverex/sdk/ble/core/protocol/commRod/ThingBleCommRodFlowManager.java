/*
 * Keeps one ppdbqqq flow per device uuid in a process-wide enum singleton. obtain validates the
 * builder, then returns the cached flow for the uuid in its ConnectParam, or creates a
 * BleCommRodFlow and caches it. removeFlow drops an entry, so the next obtain for that uuid builds
 * a fresh flow.
 */
package com.calverex.sdk.ble.core.protocol.commRod;

import android.text.TextUtils;

import com.calverex.sdk.ble.core.protocol.entity.ConnectOpt;
import com.calverex.sdk.ble.core.protocol.entity.ConnectParam;
import com.calverex.sdk.bluetooth.BleCommRodFlow;
import com.calverex.sdk.bluetooth.ppdbqqq;
import com.calverex.sdk.bluetooth.ppqdbbq;
import com.calverex.smart.android.common.utils.L;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ThingBleCommRodFlowManager {
    INSTANCE;

    private final Map<String, ppdbqqq> flowMap = new ConcurrentHashMap<>(4);
    private static final String TAG = "ThingBleCommRodFlowManager";

    public ppdbqqq obtain(ppqdbbq builder) {
        if (!checkParamsValid(builder)) {
            L.e(TAG, "checkParamsValid error!");
            // Failed validation yields null instead of an exception, so callers must check the
            // result.
            return null;
        }

        ConnectParam params = builder.qddqppb();
        ppdbqqq flow = flowMap.get(params.uuid);
        if (flow == null) {
            flow = new BleCommRodFlow(builder);
            flowMap.put(params.uuid, flow);
        }
        return flow;
    }

    public void removeFlow(String id) {
        flowMap.remove(id);
    }

    /**
     * Requires a non-null builder, a non-null ConnectOpt and ConnectParam, a non-empty uuid (the
     * cache key) and a non-empty address; only the null-builder case is logged here.
     */
    private boolean checkParamsValid(ppqdbbq builder) {
        if (builder == null) {
            L.e(TAG, "the builder is null");
            return false;
        }

        ConnectOpt opt = builder.bppdpdq();
        ConnectParam params = builder.qddqppb();

        if (opt == null || params == null) {
            return false;
        }

        if (TextUtils.isEmpty(params.uuid)) {
            return false;
        }

        if (TextUtils.isEmpty(opt.getAddress())) {
            return false;
        }

        return true;
    }
}
