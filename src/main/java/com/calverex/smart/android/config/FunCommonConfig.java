/*
 * Wraps the global MMKV key-value store: string get and set by any key, plus an int under a fixed
 * key. Each call fetches the manager again, and nothing is cached here.
 */
package com.calverex.smart.android.config;

import com.calverex.smart.android.base.mmkv.util.GlobalMMKVManager;

public class FunCommonConfig {
    /**
     * Not final, so reassigning it changes the key that both Matter methods use.
     */
    public static String KEY_CONFIG_MATTER_CSA_VID = "matter_cas_vid";

    public String getCommonValue(String key, String defaultValue) {
        return GlobalMMKVManager.getMMKVManager().getString(key,defaultValue);
    }

    public void setCommonValue(String key,String value){
        GlobalMMKVManager.getMMKVManager().putString(key, value);
    }

    public int getMatterCSAVid(int defValue) {
        return GlobalMMKVManager.getMMKVManager().getInt(KEY_CONFIG_MATTER_CSA_VID, defValue);
    }

    public void setMatterCSAVid(int value){
        GlobalMMKVManager.getMMKVManager().putInt(KEY_CONFIG_MATTER_CSA_VID, value);
    }
}
