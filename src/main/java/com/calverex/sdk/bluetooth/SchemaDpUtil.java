package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.device.bean.SchemaBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data points keyed by code turned into data points keyed by id, in place and in order.
 */
public final class SchemaDpUtil {
    private SchemaDpUtil() {
    }

    public static void convertDps(LinkedHashMap<String, Object> dps, Map<String, SchemaBean> schemaMap) {
        if (dps == null || schemaMap == null) {
            return;
        }
        // The keys are copied because the map changes while we loop. Each key is removed and put
        // back at the end, so one full pass keeps the order.
        for (String key : new ArrayList<>(dps.keySet())) {
            Object value = dps.remove(key);
            String id = key;
            for (SchemaBean schema : schemaMap.values()) {
                // A key that is already a schema map key stays as it is. A code that matches no
                // schema entry is kept too.
                if (!schemaMap.containsKey(key) && key.equals(schema.code)) {
                    id = schema.id;
                }
            }
            dps.put(id, value);
        }
    }
}
