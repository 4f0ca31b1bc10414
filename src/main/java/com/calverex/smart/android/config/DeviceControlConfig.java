/*
 * Reads two string settings at run time by calling a config class found through reflection: a
 * static path(...) selects a section, and valueString(key, "") reads one key from it. Both methods
 * return null whenever the class or a method is absent or a call throws, so callers must handle
 * null. The single enum constant runs loadConfig once, when the enum is first used, and discards
 * its result.
 */
package com.calverex.smart.android.config;

import com.calverex.smart.android.common.utils.L;

import java.lang.reflect.Method;

/**
 * control config
 */
public enum DeviceControlConfig {
    INSTANCE;

    DeviceControlConfig() {
        loadConfig();
    }

    /**
     * Any exception, including ClassNotFoundException when the config class is not on the
     * classpath, is logged and becomes a null result instead of propagating.
     */
    public String loadConfig(){
        try {
            Class<?> clazz = Class.forName("com.calverex.smart.android.tangram.api.ThingConfig");
            Method  pathMethod = clazz.getMethod("path", String.class);
            // path is invoked with a null receiver, so it must be static; the object it returns is
            // the receiver for valueString.
            Object obj = pathMethod.invoke(null,"sdk:control");
            Method valueStringMethod = clazz.getMethod("valueString",String.class, String.class);
            String value = (String) valueStringMethod.invoke(obj,"dp_buried","");
            L.i("DeviceControlConfig","loadConfig value :" + value);
            return value;
        }catch (Exception e){
            L.e("DeviceControlConfig","loadConfig error :" + e);
        }
        L.i("DeviceControlConfig","create default config");
        return null;
    }

    public String loadDowngradeConfig(){
        try {
            Class<?> clazz = Class.forName("com.calverex.smart.android.tangram.api.ThingConfig");
            Method  pathMethod = clazz.getMethod("path", String.class);
            Object obj = pathMethod.invoke(null,"sdk:downgrade");
            Method valueStringMethod = clazz.getMethod("valueString",String.class, String.class);
            String value = (String) valueStringMethod.invoke(obj,"downgrade_config","");
            L.i("loadDowngradeConfig","loadConfig value :" + value);
            return value;
        }catch (Exception e){
            L.e("loadDowngradeConfig","loadConfig error :" + e);
        }
        L.i("loadDowngradeConfig","create default config");
        return null;
    }
}
