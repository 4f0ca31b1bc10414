/*
 * Receives the uuid and product id read from a Thread device after PASE, as a pair (uuid first,
 * product id second). It copies them onto the shared DiscoveryResult and then hands that result to
 * checkDevice. A failed read is not fatal: it can clear isThingMatter for some mDNS results, then
 * checkDevice runs as well. Both paths do nothing once the countdown has timed out.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;
import android.util.Pair;

import com.calverex.sdk.matter.util.CountdownUtil;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.BaseDiscoveryInfo;
import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.bean.UuidInfo;

public class ReadUuidCallback implements IThingResultCallback<Pair<String, String>> {
    public final PairDeviceCallback pairCallback;

    public ReadUuidCallback(PairDeviceCallback pairCallback) {
        this.pairCallback = pairCallback;
    }

    @Override
    public void onSuccess(Pair<String, String> pair) {
        if (CountdownUtil.INSTANCE.isTimeout()) {
            return;
        }
        String uuid = pair.first;
        String productId = pair.second;
        // A successful read alone marks the device as isThingMatter, even when both strings come
        // back empty.
        pairCallback.applyCallback.result.isThingMatter = true;
        if (!TextUtils.isEmpty(uuid)) {
            BaseDiscoveryInfo discoveryInfo = null;
            // The uuid goes into the sub-result that matches the discovery type; for any other
            // type discoveryInfo stays null and the uuid is dropped.
            if (pairCallback.applyCallback.result.discoveryType == DiscoveryResult.DiscoveryType.MDNS) {
                discoveryInfo = pairCallback.applyCallback.result.mdnsResult;
            } else if (pairCallback.applyCallback.result.discoveryType == DiscoveryResult.DiscoveryType.BLE) {
                discoveryInfo = pairCallback.applyCallback.result.bleResult;
            }
            // An existing UuidInfo is updated in place; if there is none, a new one is created so
            // that checkDevice can copy uuidInfo.uuid into ConnectResult.
            if (discoveryInfo != null && null != discoveryInfo.uuidInfo) {
                discoveryInfo.uuidInfo.uuid = uuid;
            } else if (null != discoveryInfo) {
                discoveryInfo.uuidInfo = new UuidInfo();
                discoveryInfo.uuidInfo.uuid = uuid;
            }
        }
        // An empty product id leaves any earlier thingProductId untouched.
        if (!TextUtils.isEmpty(productId)) {
            pairCallback.applyCallback.result.thingProductId = productId;
        }
        pairCallback.applyCallback.connector.checkDevice(pairCallback.applyCallback.result);
    }

    @Override
    public void onError(String errorCode, String message) {
        if (CountdownUtil.INSTANCE.isTimeout()) {
            return;
        }
        // The flag is cleared only when MatterCommonUtil.isMdnsThingMatter matches the result;
        // commissioning still goes on to checkDevice.
        if (MatterCommonUtil.isMdnsThingMatter(pairCallback.applyCallback.result)) {
            pairCallback.applyCallback.result.isThingMatter = false;
            L.i(ThingMatterConnector.LOG_TAG, "share device set thingMatter false");
        }
        L.i("thing_matter_pair ", "readThingUuid error: " + message);
        pairCallback.applyCallback.connector.checkDevice(pairCallback.applyCallback.result);
    }
}
