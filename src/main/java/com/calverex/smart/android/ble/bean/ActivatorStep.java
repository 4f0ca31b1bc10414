/*
 * Immutable record of one activation step for the device named by uuid: an int step code and a map
 * of extra data, fixed at construction and read back through getters.
 */
package com.calverex.smart.android.ble.bean;

import java.util.Map;

public class ActivatorStep {

    public static final int DEFAULT = -1;

    public static final int ACTIVATE = 0;


    public static final int WARNING = 1;

    private final String uuid;
    private final int step;
    private final Map<String, Object> extendsData;

    public ActivatorStep(String uuid, int step, Map<String, Object> extendsData) {
        this.uuid = uuid;
        this.step = step;
        this.extendsData = extendsData;
    }

    public Map<String, Object> getExtendsData() {
        return extendsData;
    }

    public int getStep() {
        return step;
    }

    public String getUuid() {
        return uuid;
    }
}
