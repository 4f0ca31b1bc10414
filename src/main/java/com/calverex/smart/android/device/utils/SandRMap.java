package com.calverex.smart.android.device.utils;

import com.calverex.smart.interior.device.confusebean.SandO;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The LAN sequence counters by device id, one map for the process.
 */
public final class SandRMap extends ConcurrentHashMap<String, SandO> {
    /**
     * Built when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final SandRMap INSTANCE = new SandRMap();

    /**
     * Private, and the class is final, so INSTANCE is the only map there is.
     */
    private SandRMap() {
    }

    public static SandRMap getInstance() {
        return INSTANCE;
    }
}
