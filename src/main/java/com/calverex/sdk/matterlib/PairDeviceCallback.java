/*
 * Handles the outcome of the PASE connection for one node id. On success it records the
 * EstablishResult and device type on the BLE or mDNS part of the shared DiscoveryResult. Thread
 * devices then have their uuid and product id read through ReadUuidCallback before checkDevice
 * runs; all other types go straight to checkDevice. Errors go to onEstablishPaseError, and
 * commissioning info read from the device overwrites vendor and product id on the shared payload.
 */
package com.calverex.sdk.matterlib;

import com.calverex.sdk.matter.clusters.MatterClustersOperate;
import com.calverex.sdk.matter.discover.DiscoveryDeviceManager;
import com.calverex.sdk.matter.util.CountdownUtil;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.MatterDevicePairCallback;
import com.calverex.smart.sdk.bean.EstablishResult;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

public class PairDeviceCallback implements MatterDevicePairCallback {

    public final ApplyNodeIdCallback applyCallback;
    public final long nodeId;

    public PairDeviceCallback(ApplyNodeIdCallback applyCallback, long nodeId) {
        this.applyCallback = applyCallback;
        this.nodeId = nodeId;
    }

    @Override
    public void matterPairSuccess(EstablishResult establishResult) {
        // Discovery is stopped before the timeout check, so a late success still ends scanning
        // even though nothing else happens.
        DiscoveryDeviceManager.INSTANCE.stopDiscovery();
        if (CountdownUtil.INSTANCE.isTimeout()) {
            return;
        }
        applyCallback.result.deviceType = establishResult.typeEnum;
        // Any discovery type other than BLE and MDNS leaves the EstablishResult unrecorded; the
        // device type is still set.
        switch (applyCallback.result.discoveryType) {
            case BLE:
                //传入具体的配网结果
                applyCallback.result.bleResult.establishResult = establishResult;
                break;
            case MDNS:
                applyCallback.result.mdnsResult.establishResult = establishResult;
                break;
            default:
                break;
        }

        //查询产品ID和产品VD
        final ChipDeviceControllerManager chipDeviceController = ChipDeviceControllerManager.getInstance();
        // The commissioning pointer is found by the node id that ApplyNodeIdCallback stored, so
        // both must refer to the same device.
        long devicePointer = chipDeviceController.getCommissioningPointer(nodeId);
        // Only Thread devices take the extra read step; its callback ends in checkDevice on both
        // success and error.
        if (establishResult.typeEnum == MatterDeviceTypeEnum.THREAD) {
            MatterClustersOperate.readThingUuidAndPid(devicePointer, new ReadUuidCallback(this));
        } else {
            applyCallback.connector.checkDevice(applyCallback.result);
        }
    }

    @Override
    public void onError(String errorCode, String error) {
        L.i(ThingMatterConnector.LOG_TAG, "[establishPASEConnection ] pair device fail " + error);
        applyCallback.connector.onEstablishPaseError(errorCode, error);
    }

    @Override
    public void onReadCommissioningInfo(int vendorId, int productId, int discriminator, int commissioningMode) {
        // This writes into the SetupPayload instance that ApplyNodeIdCallback received, so later
        // readers of that payload see the device's own ids.
        applyCallback.payload.vendorId = vendorId;
        applyCallback.payload.productId = productId;
    }
}
