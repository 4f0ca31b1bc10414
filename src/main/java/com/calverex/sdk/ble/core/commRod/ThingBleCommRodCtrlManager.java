package com.calverex.sdk.ble.core.commRod;

import android.text.TextUtils;

import com.calverex.sdk.bluetooth.BleCommRodCtrl;
import com.calverex.smart.android.ble.IThingBleCommRodCtrl;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.android.common.utils.L;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Controllers are cached per device uuid and reused across obtain calls until removeCtrl drops
 * them.
 */
public enum ThingBleCommRodCtrlManager {
    INSTANCE;

    private static final String TAG = "ThingBleCommRodCtrlManager";

    private final Map<String, BleCommRodCtrl> iThingBleCommRodCtrlMap = new ConcurrentHashMap<>(4);

    /**
     * Requires a non-empty uuid, address and machine key. The schema is not checked and may be
     * null.
     */
    private boolean checkParamsValid(ScanDeviceBean deviceBean, String machineKey) {
        if (deviceBean == null || TextUtils.isEmpty(deviceBean.getUuid()) || TextUtils.isEmpty(machineKey)) {
            L.e(TAG, "the param is inValid");
            return false;
        }
        String uuId = deviceBean.getUuid();
        return !TextUtils.isEmpty(deviceBean.getAddress()) && !TextUtils.isEmpty(uuId);
    }

    /**
     * Get the instance of IThingBleCommRodCtrl according to the incoming parameters
     *
     * @param deviceBean  the deviceBean information obtained from the scan
     * @param schemaIn    the schema for the controller
     * @param machineKey  the machine key for the controller
     * @return The instance of IThingBleCommRodCtrl, or null if the parameters are invalid
     */
    public IThingBleCommRodCtrl obtain(ScanDeviceBean deviceBean, String schemaIn, String machineKey) {
        if (!checkParamsValid(deviceBean, machineKey)) {
            L.e(TAG, "checkParamsValid error!");
            return null;
        }
        String uuId = deviceBean.getUuid();
        BleCommRodCtrl ctrl = iThingBleCommRodCtrlMap.get(uuId);
        if (ctrl == null) {
            ctrl = new BleCommRodCtrl(deviceBean, schemaIn, machineKey);
            iThingBleCommRodCtrlMap.put(uuId, ctrl);
        } else {
            // An existing controller keeps the deviceBean it was created with. Only the machine
            // key and schema are refreshed.
            ctrl.updateMachineKeyAndSchema(machineKey, schemaIn);
        }
        return ctrl;
    }

    /**
     * Removes the cached controller of the device
     *
     * @param uuId the device uuid
     */
    public void removeCtrl(String uuId) {
        // An unknown uuid is a no-op. A null uuid throws, because ConcurrentHashMap rejects null
        // keys.
        iThingBleCommRodCtrlMap.remove(uuId);
    }

}
