/*
 * Pairs each constant with the string getType returns. Provider values and config-type values
 * share this one enum and are told apart by the PROVIDER_ and CONFIG_TYPE_ prefixes.
 */
package com.calverex.smart.android.ble.api;

/**
 * How a scanned device is paired (its config type) and who found it (its provider).
 */
public enum BleConfigType {
    PROVIDER_SINGLE_BLE("SingleBleProvider"),
    CONFIG_TYPE_SINGLE("config_type_single"),
    CONFIG_TYPE_WIFI("config_type_wifi"),
    CONFIG_TYPE_CAT1("config_type_cat1"),
    CONFIG_TYPE_WIFI_P3_PLUS_BLE_FIRST("config_type_wifi_p3_plus_ble_first"),
    CONFIG_TYPE_WIFI_P4_PLUS_BLE_FIRST("config_type_wifi_p4_plus_ble_first"),
    CONFIG_TYPE_ZIG_BEE("config_type_zigbee"),
    CONFIG_TYPE_BEACON("config_type_beacon"),
    PROVIDER_THING_MESH("ThingMeshProvider"),
    PROVIDER_SIG_MESH("SigMeshProvider");

    /**
     * E.g. CONFIG_TYPE_WIFI.getType() is "config_type_wifi"; each string is fixed where its
     * constant is declared.
     */
    private final String type;

    BleConfigType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
