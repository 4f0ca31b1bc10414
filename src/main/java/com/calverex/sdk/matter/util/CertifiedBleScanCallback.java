/*
 * Filters BLE scan results against the discriminator held by a DiscoveryTimeoutTask. On a match,
 * it announces the device to every discovery listener that task holds. Scan failures are only
 * logged.
 */
package com.calverex.sdk.matter.util;

import com.calverex.sdk.blescan.ScanLeBean;
import com.calverex.sdk.matter.discover.bean.DiscoveryBean;
import com.calverex.sdk.matter.discover.ble.bean.ThingMatterLeBean;
import com.calverex.sdk.matterlib.DiscoveryCallback;
import com.calverex.sdk.matterlib.MatterDiscoverHelper;
import com.calverex.sdk.matterlib.ScanCallback;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.DiscoveryResult;

public class CertifiedBleScanCallback implements ScanCallback {
    public final DiscoveryTimeoutTask discoveryTimeoutTask;

    public CertifiedBleScanCallback(DiscoveryTimeoutTask discoveryTimeoutTask) {

        this.discoveryTimeoutTask = discoveryTimeoutTask;
    }

    @Override
    public void onScanStatus(int errorCode) {
        L.w(CertifiedUtil.LOG_TAG, "ble scan failed, errorCode = " + errorCode);

    }

    @Override
    public void onScanDevice(ScanLeBean scanLeBean, int discriminator) {
        // Checks the discriminator seen in the advertisement against the task's expected value,
        // passing along the task's short-discriminator flag.
        boolean match = MatterDiscoverHelper.matchDiscriminatorDetailed(discriminator, discoveryTimeoutTask.discriminator, discoveryTimeoutTask.shortDiscriminator, true);
        if (match) {
            // Assumes the scan parser stored a ThingMatterLeBean in parseObject. Any other type
            // fails the cast with a ClassCastException.
            ThingMatterLeBean parseObject = (ThingMatterLeBean) scanLeBean.parseObject;
            for (DiscoveryCallback bleDiscoveryListener : discoveryTimeoutTask.mDiscoveryListenerList) {
                // Each listener gets its own new bean, so listeners do not share one object. Each
                // bean carries the raw scan result, the parsed feature info and the discriminator
                // actually seen.
                DiscoveryBean discoveryBean = new DiscoveryBean();
                discoveryBean.setDeviceType(parseObject.getDeviceType());
                discoveryBean.setThingMatter(parseObject.isThingMatter());
                discoveryBean.setDiscoveryType(DiscoveryResult.DiscoveryType.BLE);
                discoveryBean.setParseObject(scanLeBean);
                discoveryBean.featureInfo = parseObject.featureInfo;
                discoveryBean.setDiscoveryDiscriminator(discriminator);
                bleDiscoveryListener.onDiscovered(discoveryBean);
            }
        }
    }
}
