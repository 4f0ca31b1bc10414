package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.ble.IThingBleCommRodCtrl;
import com.calverex.smart.android.ble.api.ScanDeviceBean;

/**
 * The controller of one scanned device, with the schema and machine key it is driven with.
 */
public class BleCommRodCtrl implements IThingBleCommRodCtrl {
    private final ScanDeviceBean device;
    private String schema;
    private String machineKey;

    /**
     * The constructor takes the schema first. updateMachineKeyAndSchema takes the machine key
     * first.
     */
    public BleCommRodCtrl(ScanDeviceBean device, String schema, String machineKey) {
        this.device = device;
        this.schema = schema;
        this.machineKey = machineKey;
    }

    /**
     * The argument order is the reverse of the constructor's, so check it when calling.
     */
    public void updateMachineKeyAndSchema(String machineKey, String schema) {
        this.machineKey = machineKey;
        this.schema = schema;
    }
}
