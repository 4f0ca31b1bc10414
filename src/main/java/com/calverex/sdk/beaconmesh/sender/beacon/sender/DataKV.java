/*
 * Singleton wrapper over an MMKV store named "beacon_business_data" that saves and reads string,
 * int and long values by key, handing the caller's default straight to the store on reads.
 */
package com.calverex.sdk.beaconmesh.sender.beacon.sender;

import com.calverex.sdk.bluetooth.ContextHolder;
import com.calverex.smart.android.base.mmkv.manager.MMKVManager;

public enum DataKV {
    INSTANCE;

    /**
     * Built when INSTANCE is first touched, reading ContextHolder.getAppContext() once at that
     * moment.
     */
    private final MMKVManager mmkv = new MMKVManager(
            ContextHolder.getAppContext(), "beacon_business_data", false);


    public void clear() {
        mmkv.clear();
    }

    public String getV(String key, String defaultValue) {
        return mmkv.getString(key, defaultValue);
    }

    public void saveV(String key, String value) {
        mmkv.putString(key, value);
    }


    /**
     * Java picks the overload by the default's static type: an int default reads via getInt, a
     * long default via getLong, so a value saved as long should be read with a long default such
     * as 0L.
     */
    public int getV(String key, int value) {
        return mmkv.getInt(key, value);
    }


    public void saveV(String key, long value) {
        mmkv.putLong(key, value);
    }

    public long getV(String key, long value) {
        return mmkv.getLong(key, value);
    }


    public void saveV(String key, int value) {
        mmkv.putInt(key, value);
    }


}
