/*
 * Holds a free-form map of extra activation data under string keys, reachable both as a public
 * field and through accessors.
 */
package com.calverex.smart.android.ble.api;

import java.util.Map;

public class BluetoothBaseActivatorBean {

    public Map<String, Object> extendsData;

    /**
     * @return Map<String, Object>
     */
    public Map<String, Object> getExtendsData() {
        return extendsData;
    }

    public void setExtendsData(Map<String, Object> extendsData) {
        this.extendsData = extendsData;
    }
}
