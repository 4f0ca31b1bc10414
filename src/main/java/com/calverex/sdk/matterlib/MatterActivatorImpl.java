/*
 * Drives Matter device pairing. startDiscover checks a setup payload and passes a
 * ConnectDeviceBuilder to connectDevice, which starts a connector's discovery. commissionDevice
 * stops the background PASE keep-alive, flattens any DiscoveryResult into a ConnectResult, and
 * runs a commissioner. Both process objects stay in fields so that cancelActivator can tear them
 * down; it reads the shared MatterConstants.currentStatus to decide whether anything needs
 * releasing, then resets it.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import com.calverex.sdk.matter.activator.IMatterActivator;
import com.calverex.sdk.matter.activator.IMatterSupport;
import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.discover.BluetoothHelper;
import com.calverex.sdk.matter.discover.DiscoveryDeviceManager;
import com.calverex.sdk.matter.presenter.PaseConnectionKeeper;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.sdk.matter.util.CountdownUtil;
import com.calverex.sdk.matter.util.RecordPairLog;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IThingMatterAvailableWiFiListCallback;
import com.calverex.smart.sdk.api.MatterActivatorCallback;
import com.calverex.smart.sdk.api.MatterDiscoveryCallback;
import com.calverex.smart.sdk.bean.CommissioningParameters;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;
import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.bean.DiscoveryResult;

public class MatterActivatorImpl implements IMatterActivator {
    public static final String TAG = "thing_matter _ThingMatterDeviceActivatorImpl";
    /**
     * Connector from the latest connectDevice call; cancelActivator releases and clears it, but
     * only while a pairing status is recorded.
     */
    public ThingMatterConnector connectProcess;
    /**
     * Commissioner from the latest commissionDevice call, cancelled and cleared by cancelActivator
     * under the same status condition.
     */
    public ThingCommissionMatterDevice commissioningProcess;


    @Override
    public void connectDevice(ConnectDeviceBuilder builder) {
        L.i("thing_matter_pair ", "connectDevice ----- builder:" + builder + ", hasBridge: ");
        // Each call builds a fresh connector and overwrites the field, so cancelActivator only
        // reaches the latest one.
        this.connectProcess = new ThingMatterConnector(builder);
        this.connectProcess.startDiscovery();
    }

    @Override
    public void commissionDevice(CommissioningParameters parameters, MatterActivatorCallback callback) {
        CertifiedUtil.logDebug(TAG, "commissionDevice called.");

        // 配网开始，停止后台 PASE Connection.
        PaseConnectionKeeper.INSTANCE.stopKeeper();
        PaseConnectionManager.getInstance().cancelKeepAlive();

        // Without discovery data, the caller's parameters go to the commissioner unchanged.
        DiscoveryResult discoveryResult = parameters.getDiscoveryResult();
        if (discoveryResult != null) {
            ConnectResult connectResult = new ConnectResult();
            switch (discoveryResult.discoveryType) {
                // The BLE branch reads bleResult.establishResult without checks, so a BLE result
                // must carry both; gwId and uuid are copied only when their optional sources exist
                // and are otherwise left unset.
                case BLE:
                    connectResult.discoveryType = ConnectResult.DiscoveryType.BLE;
                    connectResult.typeEnum = discoveryResult.bleResult.establishResult.typeEnum;
                    if (discoveryResult.bleResult.establishResult.threadNetworkScanResult != null) {
                        connectResult.gwId = discoveryResult.bleResult.establishResult.threadNetworkScanResult.gwId;
                    }
                    if (discoveryResult.bleResult.uuidInfo != null) {
                        connectResult.uuid = discoveryResult.bleResult.uuidInfo.uuid;
                    }
                    break;
                // An MDNS result must have non-null mdnsResult and establishResult; its address
                // and port are what the commissioner connects to.
                case MDNS:
                    connectResult.discoveryType = ConnectResult.DiscoveryType.MDNS;
                    connectResult.ipAddress = discoveryResult.mdnsResult.ipAddress;
                    connectResult.port = discoveryResult.mdnsResult.port;
                    connectResult.typeEnum = discoveryResult.mdnsResult.establishResult.typeEnum;
                    if (discoveryResult.mdnsResult.uuidInfo != null) {
                        connectResult.uuid = discoveryResult.mdnsResult.uuidInfo.uuid;
                    }
                    break;
                default:
                    break;
            }
            connectResult.isThingMatter = discoveryResult.isThingMatter;
            connectResult.thingActive = discoveryResult.thingActive;
            connectResult.containTCAS = discoveryResult.containTCAS;
            connectResult.nodeId = discoveryResult.nodeId;
            connectResult.thingProductId = discoveryResult.thingProductId;
            connectResult.featureInfo = discoveryResult.featureInfo;

            // Parameters are rebuilt around the new ConnectResult, carrying over the payload,
            // credentials, token, gateway, space and timeout from the original object.
            parameters = new CommissioningParameters.Builder()
                    .connectDeviceResult(connectResult)
                    .setupPayload(parameters.getSetupPayload())
                    .ssid(parameters.getSsid())
                    .token(parameters.getToken())
                    .gwId(parameters.getGwId())
                    .spaceId(parameters.getSpaceId())
                    .timeOut(parameters.getTimeOut())
                    .password(parameters.getPassword())
                    .build();
        }

        commissioningProcess = new ThingCommissionMatterDevice(parameters, callback);
        commissioningProcess.commissionDevice();
    }

    @Override
    public void startDiscover(SetupPayload payload, long timeoutSeconds, long spaceId, MatterDiscoveryCallback callback) {
        // A missing payload goes to the callback when there is one and is thrown as
        // IllegalArgumentException only when there is none; in both cases no discovery starts.
        if (payload == null) {
            L.e("thing_matter_pair ", "startDiscover payload is null");
            if (callback == null) {
                throw new IllegalArgumentException("MatterCodeInfoPayload is empty.");
            } else {
                callback.onError(MatterErrorCode.COMMON_ERROR, "MatterCodeInfoPayload is empty");
            }
            return;
        }
        ConnectDeviceBuilder connectDeviceBuilder = new ConnectDeviceBuilder();
        connectDeviceBuilder.setSetupPayload(payload).setTimeout(timeoutSeconds).setSpaceId(spaceId).setCallback(callback);
        connectDevice(connectDeviceBuilder);
    }

    /**
     * The method is synchronized, so overlapping cancels run one after another. Keep-alive,
     * countdown, discovery and BLE are torn down on every call, but the process release and the
     * status reset happen only when a status is recorded.
     */
    @Override
    public synchronized void cancelActivator() {
        try {
            PaseConnectionManager.getInstance().cancelKeepAlive();
            PaseConnectionKeeper.INSTANCE.stopKeeper();
            CountdownUtil.INSTANCE.stopCountdown();
            L.i("thing_matter_pair ", "[CANCEL_ ] ------ current status is: " + MatterConstants.currentStatus);
            ThingMatterSupportImpl.getInstance().sendCommissioningError("cancel");
            DiscoveryDeviceManager.INSTANCE.stopDiscovery();
            BluetoothHelper.INSTANCE.onDestroy();
            // An empty or NONE status means no pairing is in progress, so the process objects are
            // left as they are.
            if (TextUtils.isEmpty(MatterConstants.currentStatus) || TextUtils.equals(MatterConstants.currentStatus, MatterConstants.STATUS_NONE)) {
                return;
            }
            // The commissioner is released while the status is still set (it closes the controller
            // and BLE only then); the status is reset after, so a second cancel returns early here.
            if(commissioningProcess != null){
                commissioningProcess.cancel();
                commissioningProcess = null;
            }
            if(connectProcess != null){
                connectProcess.release();
                connectProcess = null;
            }
            MatterConstants.currentStatus = MatterConstants.STATUS_NONE;
        } catch (Throwable throwable) {
            L.e("thing_matter_pair ", "cancelActivator throwable: " + throwable);
        }

    }

    @Override
    public IMatterSupport getMatterSupport() {
        return ThingMatterSupportImpl.getInstance();
    }

    @Override
    public SetupPayload parseSetupCode(String setCupPayloadBase38Representation) {
        // A null result from the parser is returned as is; only a successful parse is logged.
        SetupPayload setupPayload = SetupPayloadParser.parseSetupCode(setCupPayloadBase38Representation);
        if (setupPayload != null) {
            L.i("thing_matter_pair ", "parseSetupCod ---: " + setupPayload);
        }
        // The raw code is recorded for the pairing log even when parsing failed.
        RecordPairLog.INSTANCE.payloadString = setCupPayloadBase38Representation;
        return setupPayload;
    }

    @Override
    public void searchMatterDeviceAvailableWiFiList(ConnectResult connectResult, IThingMatterAvailableWiFiListCallback callback) {
        PaseConnectionManager.getInstance().getAvailableWiFiList(connectResult, callback);
    }

    @Override
    public void continueCommissioningDevice(long sessionId, long pairingToken, boolean useCloud) {
        // Resumes the pending commissioning in the shared CommissioningSession with the pairing
        // token and the cloud flag.
        CommissioningSession.getInstance().continueCommissioning(pairingToken, useCloud);
    }
}
