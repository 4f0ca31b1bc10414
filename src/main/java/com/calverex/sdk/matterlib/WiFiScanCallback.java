/*
 * Receives the device's Network Commissioning scan response for getAvailableWiFiList. Any Wi-Fi
 * entries are converted into WiFiScanResult objects and appended to the list supplied at
 * construction. That list then goes to the listener on the main thread, through
 * SuccessReplyRunnable on success or unchanged through ErrorReplyRunnable on failure.
 */
package com.calverex.sdk.matterlib;

import chip.devicecontroller.ChipClusters;
import chip.devicecontroller.ChipStructs;

import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.sdk.api.IThingMatterAvailableWiFiListCallback;
import com.calverex.smart.sdk.bean.WiFiScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

class WiFiScanCallback implements ChipClusters.NetworkCommissioningCluster.ScanNetworksResponseCallback {

    /**
     * The caller's list is filled in place; the reply runnables read it and the listener straight
     * from this object's fields.
     */
    public final List<WiFiScanResult> wiFiScanResults;

    public final IThingMatterAvailableWiFiListCallback iThingMatterAvailableWiFiListCallback;
    public final PaseConnectionManager paseConnectionManager;

    public WiFiScanCallback(PaseConnectionManager paseConnectionManager, IThingMatterAvailableWiFiListCallback iThingMatterAvailableWiFiListCallback, List<WiFiScanResult> wiFiScanResults) {
        this.paseConnectionManager = paseConnectionManager;
        this.iThingMatterAvailableWiFiListCallback = iThingMatterAvailableWiFiListCallback;
        this.wiFiScanResults = wiFiScanResults;
    }

    @Override
    public void onError(Exception error) {
        L.e("thing_matter  EstablishPaseConnection", "Scan networks failure " + error);
        MainThreadPoster.INSTANCE.post(new ErrorReplyRunnable(this));
    }

    /**
     * Only Wi-Fi entries are converted and Thread results are not read. An absent Wi-Fi list still
     * posts a success reply with the list as it was, which is empty when it came from
     * getAvailableWiFiList.
     */
    @Override
    public void onSuccess(Integer errorCode, Optional<String> debugText, Optional<ArrayList<ChipStructs.NetworkCommissioningClusterWiFiInterfaceScanResultStruct>> wiFiScanResults1, Optional<ArrayList<ChipStructs.NetworkCommissioningClusterThreadInterfaceScanResultStruct>> threadScanResults) {
        L.i("thing_matter  EstablishPaseConnection", "scanAroundNetwork onSuccess: ...");
        if (wiFiScanResults1.isPresent()) {
            ArrayList<ChipStructs.NetworkCommissioningClusterWiFiInterfaceScanResultStruct> scanResults = wiFiScanResults1.get();
            for (ChipStructs.NetworkCommissioningClusterWiFiInterfaceScanResultStruct scannedNetwork : scanResults) {
                // The SSID bytes are decoded with the platform default charset, and
                // ModuleBusiness.getNacString formats the BSSID.
                String ssid = new String(scannedNetwork.ssid);
                WiFiScanResult wiFiScanResult = new WiFiScanResult(scannedNetwork.security, ssid, ModuleBusiness.INSTANCE.getNacString(scannedNetwork.bssid), scannedNetwork.channel, scannedNetwork.wiFiBand, scannedNetwork.rssi);
                wiFiScanResults.add(wiFiScanResult);
            }
        }
        MainThreadPoster.INSTANCE.post(new SuccessReplyRunnable(this));
    }
}
