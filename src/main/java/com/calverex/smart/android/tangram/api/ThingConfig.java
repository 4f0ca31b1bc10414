package com.calverex.smart.android.tangram.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's remote settings, one node per path (such as "sdk:control"), each a map of string
 * values. It holds only what the app puts in; a value never put reads as the default.
 */
public final class ThingConfig {

    private static final Map<String, ThingConfig> PATHS = new ConcurrentHashMap<>();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    private ThingConfig() {
    }

    public static ThingConfig path(String path) {
        // One node per path, shared by all callers. Nodes are never removed.
        return PATHS.computeIfAbsent(path, p -> new ThingConfig());
    }

    public String valueString(String key, String defaultValue) {
        // ConcurrentHashMap holds no nulls, so a null key throws here. That is also why put
        // removes on a null value.
        return values.getOrDefault(key, defaultValue);
    }

    /**
     * Sets the value of the key; null removes it.
     */
    public ThingConfig put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return this;
    }
}
