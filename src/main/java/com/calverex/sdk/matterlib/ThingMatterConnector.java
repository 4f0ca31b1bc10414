/*
 * Runs one Matter commissioning attempt configured by a ConnectDeviceBuilder. startDiscovery arms
 * a countdown and searches for the device. The first match passes through tryMatterSupport, which
 * either hands it to a registered bridge or calls establishPase. establishPase builds a
 * DiscoveryResult and calls applyNodeId. The callback chain then ends in checkDevice and
 * notifyConnected, or in onEstablishPaseError and onConnectError. With a short discriminator
 * several devices can match: pendingDevices tracks them by discriminator and the pairing flag
 * keeps only one in progress. When one fails, the next is tried until the countdown ends. Each
 * user callback is nulled after its first result.
 */
package com.calverex.sdk.matterlib;

import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;

import chip.devicecontroller.ChipDeviceController;

import com.calverex.sdk.blescan.ScanLeBean;
import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.sdk.matter.bean.CommissionInfo;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.discover.DiscoveryDeviceManager;
import com.calverex.sdk.matter.discover.bean.DiscoveryBean;
import com.calverex.sdk.matter.discover.ble.BleServiceConnectManager;
import com.calverex.sdk.matter.presenter.PaseConnectionKeeper;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.sdk.matter.util.CountdownUtil;
import com.calverex.sdk.matter.util.RecordPairLog;
import com.calverex.sdk.sigmesh.bean.ScanRecord;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IDiscoveryServiceListener;
import com.calverex.smart.sdk.api.IThingConnectDeviceCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.MatterDiscoveryCallback;
import com.calverex.smart.sdk.bean.BaseDiscoveryInfo;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;
import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.bean.EstablishResult;
import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;
import com.calverex.smart.sdk.bean.UuidInfo;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * CountdownUtil calls onTimeout here, and ThingMatterSupportImpl reports bridge progress through
 * onConnectionsFinished and onDeviceFailed once addListener has registered this object.
 */
public class ThingMatterConnector implements CountdownUtil.CountdownListener, DeviceConnectionListener {

    public static final String LOG_TAG = "thing_matter ThingConnectMatterDevice";
    /**
     * Set true when establishPase starts a device and false on a PASE error, on success or on
     * release; connectNextDevice will not start another device while it is true.
     */
    public AtomicBoolean pairing = new AtomicBoolean(false);
    public ConnectDeviceBuilder connectBuilder;
    public MatterDiscoveryCallback discoveryCallback;

    public IThingConnectDeviceCallback connectCallback;
    public MatterModel pairingService;
    public SetupPayload setupPayload;
    /**
     * Keyed by the discriminator each DiscoveryBean reports and filled only when the payload has a
     * short discriminator; a discriminator already present is not added again.
     */
    public final Map<Integer, PendingDevice> pendingDevices = new HashMap<>();

    /**
     * A state only moves forward: STATE_NEW when found, STATE_CONNECTING once establishPase takes
     * it, STATE_SKIPPED when connectNextDevice finds its Thread gateway unavailable;
     * connectNextDevice never resets it.
     */
    public class PendingDevice {
        public static final int STATE_NEW = 0;
        public static final int STATE_CONNECTING = 1;
        public static final int STATE_SKIPPED = 2;
        public DiscoveryBean discoveryBean;
        public int state = STATE_NEW;
    }

    public ThingMatterConnector(ConnectDeviceBuilder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("Parameter builder is not allowed to be empty");
        }
        pairingService = new MatterModel();
        this.connectBuilder = builder;
        this.discoveryCallback = builder.getCallback();
        this.connectCallback = connectBuilder.getConnectCallback();
    }


    /**
     * 寻找共享网关id
     *
     * @param info 发现的设备信息
     * @return 如果获取成功则非空
     */
    public final String findShareGatewayId(DiscoveryBean info) {
        String spaceGwId = null;
        // A shared gateway is searched for only when the builder has no gateway id and the device
        // is Thread; in every other case the method returns null.
        if (TextUtils.isEmpty(connectBuilder.getGwId()) && info.getDeviceType() == MatterDeviceTypeEnum.THREAD) {
            List<DeviceRespBean> deviceList = ModuleBusiness.INSTANCE.getDeviceRespBeanList();
            if (null != deviceList && deviceList.size() > 0) {
                for (DeviceRespBean deviceBean : deviceList) {
                    if (deviceBean.isMatter()) {
                        String gwId = deviceBean.getDevId();
                        if (TextUtils.isEmpty(gwId)) {
                            continue;
                        }
                        HgwBean hgwBean = ModuleBusiness.INSTANCE.getCacheHgwBeanByDevId(gwId);
                        // Bit 0 of proAbility must be set, so a value of 5 (binary 101) qualifies
                        // and 4 (binary 100) does not.
                        if (hgwBean != null && (hgwBean.proAbility & 1) > 0) {
                            boolean localOnline = ModuleBusiness.INSTANCE.isLocalOnline(gwId);
                            L.i("thing_matter_pair ", "[-share ] gateway is local online: " + localOnline);
                            ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(gwId);
                            if (matterDeviceBean == null) {
                                L.e("thing_matter_pair ", "gateway matterDevBean is null  ");
                                continue;
                            }

                            // The gateway must be on the controller's current fabric and locally
                            // online; the first gateway in the list that qualifies ends the loop.
                            if (matterDeviceBean.getFabricId() == ChipDeviceControllerManager.getInstance().getFabricId() && localOnline) {
                                //网关应和配网的在同一个Fabric下
                                spaceGwId = gwId;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return spaceGwId;
    }

    public void startDiscovery() {
        CertifiedUtil.startCommissionTimer();
        // A null payload ends the attempt at once through onConnectError, before any per-attempt
        // state is reset.
        setupPayload = connectBuilder.getSetupPayload();
        long timeout = connectBuilder.getTimeout();
        long spaceId = connectBuilder.getSpaceId();
        if (setupPayload == null) {
            L.e("thing_matter_pair ", "startDiscover payload is null");
            onConnectError(MatterErrorCode.COMMON_ERROR, "MatterCodeInfoPayload is empty");
            return;
        }
        // A gateway id set on the builder takes priority; the payload's gwId is used only when the
        // builder's is empty.
        if (TextUtils.isEmpty(connectBuilder.getGwId())) {
            connectBuilder.setGwId(setupPayload.gwId);
        }
        // Entries and the pairing flag left by an earlier attempt are cleared so that old
        // discriminators are not skipped as duplicates.
        pendingDevices.clear();
        pairing.set(false);
        boolean shortDiscriminator = setupPayload.discriminator.shortDiscriminator;
        // 重置配网时长
        RecordPairLog.INSTANCE.start = System.currentTimeMillis() / 1000;
        // 重置PASE等跟上次连接缓存，新配网之前重置
        ChipDeviceControllerManager.getInstance().cleanAllSessions();
        MatterCacheWrapper.getInstance().reset();
        // The countdown starts before the search, so onTimeout fires even if no device is ever
        // found.
        CountdownUtil.INSTANCE.startCountdown(timeout);
        CountdownUtil.INSTANCE.setCountdownListener(this);

        DiscoveryDeviceManager deviceManager = DiscoveryDeviceManager.INSTANCE;
        // Only the first discovery goes through onFound and tryMatterSupport; with a short
        // discriminator later ones are only recorded in pendingDevices and picked up by
        // connectNextDevice.
        AtomicBoolean isFound = new AtomicBoolean(false);
        deviceManager.registerSearchListener(new DiscoveryCallback() {
            @Override
            public void onDiscovered(DiscoveryBean discoveryBean) {
                if (CountdownUtil.INSTANCE.isTimeout()) {
                    return;
                }
                // From the second distinct discriminator on, connectNextDevice is tried. Example:
                // A is found, the size is 1, and A goes on to establishPase, which marks it
                // CONNECTING. B is then found, the size is 2, and connectNextDevice picks B but
                // returns because pairing is true; B stays NEW for the next PASE error.
                if (shortDiscriminator && !pendingDevices.containsKey(discoveryBean.getDiscoveryDiscriminator())) {
                    PendingDevice device = new PendingDevice();
                    device.discoveryBean = discoveryBean;
                    device.state = PendingDevice.STATE_NEW;
                    pendingDevices.put(discoveryBean.getDiscoveryDiscriminator(), device);
                    L.w(LOG_TAG, "onFound: ---- discoveryBean.getDiscoveryDiscriminator:" + discoveryBean.getDiscoveryDiscriminator() +
                            ", size :" + pendingDevices.keySet().size());
                    if (pendingDevices.keySet().size() > 1) {
                        connectNextDevice();
                    }

                }
                boolean andSet = isFound.getAndSet(true);
                if (andSet) {
                    L.d(LOG_TAG, "**repeat device, ignore -------**");
                    return;
                }
                //停止搜索
                if (!shortDiscriminator) {
                    deviceManager.stopDiscovery();
                }
                CertifiedUtil.logDebug(LOG_TAG, "onFound");
                L.i("thing_matter_pair ", "found matter device....");
                if (discoveryCallback != null) {
                    // discoveryCallback.onFound is called only when UnimplementedMethodFinder
                    // returns an empty list for the callback's class; otherwise the only effect is
                    // a log line for each listed name that contains "onFound".
                    List<String> un = UnimplementedMethodFinder.findUnimplementedMethods(discoveryCallback.getClass());
                    L.i("thing_matter_pair ", "Current device " + (discoveryBean.isThingMatter() ? "is" : "is not") + " a thing matter device");
                    if (un.size() == 0) {
// 所有方法均已重写
                        L.w("thing_matter_pair ", "The onFound method is implemented");
                        discoveryCallback.onFound(discoveryBean.isThingMatter(), discoveryBean.getDeviceType());
                    }
                    for (String methodName : un) {
                        if (methodName.contains("onFound")) {
                            // 在这里处理未重写的方法
                            L.w("thing_matter_pair ", "The onFound method is not implemented");
                        }
                    }
                }
                tryMatterSupport(spaceId, discoveryBean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                L.e(LOG_TAG, "searchDevice error: " + errorMsg);
                onConnectError(errorCode, errorMsg);
                deviceManager.unregisterSearchListener(this);
            }
        });
        // The search is given 2000 less than the countdown when the countdown exceeds 2000, so a
        // 60000 countdown searches for 58000 while 1500 searches for 1500, and the search ends
        // before the timeout fires.
        deviceManager.searchDevice(timeout > 2000 ? timeout - 2000 : timeout, setupPayload);
    }

    public final void tryMatterSupport(long spaceId, DiscoveryBean discoveryBean) {
        boolean hasBridge = ThingMatterSupportImpl.getInstance().isBridgeRegistered();
        String spaceGwId = connectBuilder.getGwId();
        if (TextUtils.isEmpty(spaceGwId)) {
            spaceGwId = findShareGatewayId(discoveryBean);
        }
        // The bridge is used only for a Thread device with no builder or shared gateway id and
        // feature flag 3 off, and only when a bridge is registered and the builder carries a
        // MatterSupport intent; in every other case establishPase runs directly.
        boolean isThreadAndOutSpace = discoveryBean.getDeviceType() == MatterDeviceTypeEnum.THREAD && TextUtils.isEmpty(spaceGwId)
                && !discoveryBean.featureInfo.isFlagValueEnable(3);

        L.i(LOG_TAG, "useMatterSupport() called with: hasMatterBridge = [" + hasBridge
                + "], discoveryType = [" + discoveryBean.getDiscoveryType() + "]" +
                ",isThing = " + discoveryBean.isThingMatter() + "" +
                ",hasIntent: " + (connectBuilder.getMatterSupportIntent() != null) +
                ",spaceGwId: " + spaceGwId +
                ",gwId: " + connectBuilder.getGwId() +
                " , isOldThreadNoGw: " + isThreadAndOutSpace);

        if (isThreadAndOutSpace
                && hasBridge && connectBuilder.getMatterSupportIntent() != null) {
            // The countdown and discovery are stopped while the bridge works; they start again
            // only in onRequestAppCommission or on a STATE_NO_SERVICE failure.
            CountdownUtil.INSTANCE.stopCountdown();
            DiscoveryDeviceManager.INSTANCE.stopDiscovery();
            ThingMatterSupportImpl.getInstance().addListener(this);
            L.i(LOG_TAG, "useMatterSupport: user matter bridge-------");
            ThingMatterSupportImpl.getInstance().connectDevice(ThingBaseSdk.getApplication(), connectBuilder, new MatterSupportCallbackAdapter() {

                @Override
                public void onRequestAppCommission(CommissionInfo info) {
                    L.i(LOG_TAG, "MatterSupport-onRequestAppCommission: info : " + info);
                    MatterDiscoveryInfo commissionInfo = new MatterDiscoveryInfo();
                    commissionInfo.ipAddress = info.getIpAddress().getHostAddress();
                    commissionInfo.port = info.getPort();
                    commissionInfo.productId = info.getProductId();
                    commissionInfo.vendorId = info.getVendorId();

                    // The DiscoveryBean is rewritten as an on-network mDNS device using the
                    // bridge's address and passcode, so establishPase takes its MDNS branch, and
                    // config bit 0 is enabled on featureInfo.
                    setupPayload.setupPinCode = info.getPasscode();
                    discoveryBean.setDiscoveryType(DiscoveryResult.DiscoveryType.MDNS);
                    discoveryBean.setThingMatter(false);
                    discoveryBean.setDeviceType(MatterDeviceTypeEnum.ON_NETWORK);
                    discoveryBean.setParseObject(commissionInfo);
                    discoveryBean.featureInfo.setConfigBitEnable(0);
                    CountdownUtil.INSTANCE.startCountdown(connectBuilder.getTimeout());
                    CountdownUtil.INSTANCE.setCountdownListener(ThingMatterConnector.this);
                    establishPase(spaceId, discoveryBean);
                }

                @Override
                public void onFail(String code, String msg) {
                    L.e(LOG_TAG, "onFail() called with: code = [" + code + "], msg = [" + msg + "]");
                    // Only STATE_NO_SERVICE falls back to commissioning without the bridge; other
                    // codes reach onDeviceFailed through the listener added above, and that ends
                    // the attempt.
                    if (TextUtils.equals(code, "STATE_NO_SERVICE")) {
                        CountdownUtil.INSTANCE.startCountdown(connectBuilder.getTimeout());
                        CountdownUtil.INSTANCE.setCountdownListener(ThingMatterConnector.this);
                        establishPase(spaceId, discoveryBean);
                    }
                }
            });
        } else {
            establishPase(spaceId, discoveryBean);
        }
    }

    public final void connectNextDevice() {
        DiscoveryBean discoveryBean = null;
        // The first entry in HashMap iteration order that is still STATE_NEW is chosen; BLE
        // candidates whose Thread gateway is unavailable are marked STATE_SKIPPED and never tried.
        for (int key : pendingDevices.keySet()) {
            PendingDevice device = pendingDevices.get(key);
            if (device == null) {
                continue;
            }
            DiscoveryBean candidate = device.discoveryBean;
            if (candidate == null || device.state != PendingDevice.STATE_NEW) {
                continue;
            }
            if (candidate.getDiscoveryType()
                    == DiscoveryResult.DiscoveryType.BLE && MatterCommonUtil.isThreadGatewayUnavailable(connectBuilder.getSetupPayload().gwId, connectBuilder.getSpaceId(), candidate)) {
                device.state = PendingDevice.STATE_SKIPPED;
                continue;
            }
            discoveryBean = candidate;
            break;
        }
        if (discoveryBean != null) {
            // While another device is pairing, the chosen candidate stays STATE_NEW, so a later
            // onEstablishPaseError can pick it up.
            if (pairing.get()) {
                L.i(LOG_TAG, "prepareEstablishPase: please wait ");
                return;
            }
            // BLE resources and the current controller are released before the next device, and
            // establishPase runs 1000 later on the main looper.
            BleServiceConnectManager.INSTANCE.releaseConnectResource();
            ChipDeviceController chipController = ChipDeviceControllerManager.getInstance().getController();
            if (chipController != null) {
                chipController.close();
            }
            DiscoveryBean deviceBean = discoveryBean;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    L.i(LOG_TAG, "tryNextPrepareEstablishPase: start Next connect");
                    establishPase(connectBuilder.getSpaceId(), deviceBean);
                }
            }, 1000);

        } else {
            // With no candidate left the attempt waits; only the countdown's onTimeout ends it.
            L.i(LOG_TAG, "tryNextPrepareEstablishPase: all device is processed size :" + pendingDevices.keySet().size() + ", wait... unit timeout");
        }
    }

    /**
     * Detaches both user callbacks and stops the countdown, discovery, bridge listener and BLE
     * resources; pendingDevices is cleared by the next startDiscovery rather than here.
     */
    public void release() {
        L.i(LOG_TAG, "ThingConnectMatterDevice release");
        if (discoveryCallback != null) {
            discoveryCallback = null;
        }
        if (connectCallback != null) {
            connectCallback = null;
        }
        pairing.set(false);
        CountdownUtil.INSTANCE.stopCountdown();
        DiscoveryDeviceManager.INSTANCE.stopDiscovery();
        ThingMatterSupportImpl.getInstance().removeListener(this);
        BleServiceConnectManager.INSTANCE.releaseConnectResource();
        MatterConstants.currentStatus = MatterConstants.STATUS_NONE;
    }

    public final void establishPase(long spaceId, DiscoveryBean discoveryBean) {
        L.i(LOG_TAG, "prepareEstablishPase: " + " start EstablishPase: currentDiscriminator :" +
                discoveryBean.getDiscoveryDiscriminator() + ", targetDiscriminator" + setupPayload.discriminator.value);

        if (connectCallback != null) {
            // connectCallback.onFound runs for every device that reaches this point, including
            // each later candidate tried through connectNextDevice.
            connectCallback.onFound(discoveryBean.isThingMatter(), discoveryBean.getDeviceType());
        }
        // This check runs before pairing is set, and its failure goes straight to onConnectError,
        // which ends the whole attempt even when other short-discriminator candidates remain.
        if (discoveryBean.getDiscoveryType() == DiscoveryResult.DiscoveryType.BLE
                && MatterCommonUtil.isThreadGatewayUnavailable(connectBuilder.getSetupPayload().gwId, spaceId, discoveryBean)) {
            onConnectError(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK, "thread gwId is empty");
            return;
        }
        reportDeviceInfo(discoveryBean);
        pairing.set(true);
        // Marking the entry CONNECTING keeps connectNextDevice from choosing this device again
        // after it fails.
        if (setupPayload.discriminator.shortDiscriminator) {
            for (int key : pendingDevices.keySet()) {
                if (key == discoveryBean.getDiscoveryDiscriminator()) {
                    PendingDevice device = pendingDevices.get(key);
                    if (device != null) {
                        device.state = PendingDevice.STATE_CONNECTING;
                    }
                }
            }
        }
        if (discoveryBean.getDiscoveryType() == DiscoveryResult.DiscoveryType.BLE) {
            L.i("thing_matter_pair ", "founded device by ble ");
            ScanLeBean scanLeBean = (ScanLeBean) discoveryBean.getParseObject();
            //进入ble二次扫描配网
            IDiscoveryServiceListener connectServiceListener = new IDiscoveryServiceListener() {
                @Override
                public void onError(String code, String message) {
                    L.i("thing_matter_pair ", "Ble service connect error");
                    onEstablishPaseError(code, message);
                }

                @Override
                public void onServiceConnected(DiscoveryResult.BleDiscoveryResult bleDiscoveryResult) {
                    if (CountdownUtil.INSTANCE.isTimeout()) {
                        return;
                    }
                    L.i("thing_matter_pair ", "Ble service connected ");

                    RecordPairLog.INSTANCE.deviceKind = "Scan_BLE";
                    DiscoveryResult result = new DiscoveryResult();
                    result.discoveryType = DiscoveryResult.DiscoveryType.BLE;
                    result.isThingMatter = discoveryBean.isThingMatter();
                    result.deviceType = discoveryBean.getDeviceType();
                    // The BLE result's discriminator is overwritten with the payload's value, not
                    // the value the device advertised.
                    bleDiscoveryResult.discriminator = setupPayload.discriminator.value;
                    result.bleResult = bleDiscoveryResult;
                    result.featureInfo = discoveryBean.featureInfo;

                    applyNodeId(result, spaceId, setupPayload);
                }
            };

            BleServiceConnectManager connectManager = BleServiceConnectManager.INSTANCE;
            connectManager.registerConnectServiceListener(connectServiceListener);
            // A pin code of 0 sends the whole scan result and payload to dealWithAutoScanResult;
            // otherwise only the Bluetooth device is passed on.
            if (setupPayload.setupPinCode == 0) {
                connectManager.dealWithAutoScanResult(scanLeBean, setupPayload);
            } else {
                connectManager.dealWithScanResult(scanLeBean.device);
            }
        } else if (discoveryBean.getDiscoveryType() == DiscoveryResult.DiscoveryType.MDNS) {
            L.i("thing_matter_pair ", "founded device by mdns ");
            MatterDiscoveryInfo resolveInfo = (MatterDiscoveryInfo) discoveryBean.getParseObject();
            L.i("thing_matter_pair ", "Nsd discover success " + resolveInfo);
            RecordPairLog.INSTANCE.deviceKind = "ON_NETWORK";
            L.i("thing_matter_pair ", "commissioning mode " + resolveInfo.commissioningMode);
            DiscoveryResult result = new DiscoveryResult();
            result.discoveryType = DiscoveryResult.DiscoveryType.MDNS;
            result.isThingMatter = discoveryBean.isThingMatter();
            result.thingActive = resolveInfo.thingActive;
            result.containTCAS = resolveInfo.containTCAS;
            result.deviceType = MatterDeviceTypeEnum.UN_KNOW;
            result.mdnsResult = resolveInfo;
            result.featureInfo = discoveryBean.featureInfo;
            // wifi设备需要透传这些信息
            setupPayload.vendorId = resolveInfo.vendorId;
            setupPayload.productId = resolveInfo.productId;
            setupPayload.discriminator.value = resolveInfo.discriminator;
            RecordPairLog.INSTANCE.multipleFabric = resolveInfo.isEnhanceCommissioningMethod() ? "1" : "0";
            applyNodeId(result, spaceId, setupPayload);
        }
    }

    public final void reportDeviceInfo(DiscoveryBean discoveryBean) {
        // Device info is cached only when config bit 1 is enabled; for BLE it is read from the
        // service data under the fixed UUID, and for mDNS from the resolved record.
        if (discoveryBean.featureInfo.isConfigEnable(1)) {
            if (discoveryBean.getDiscoveryType() == DiscoveryResult.DiscoveryType.BLE) {
                ScanRecord oredOr = ScanRecord.parseFromBytes(((ScanLeBean) discoveryBean.getParseObject()).scanRecord);
                if (oredOr != null) {
                    byte[] matterData = oredOr.getServiceData(ParcelUuid.fromString("0000FFF6-0000-1000-8000-00805F9B34FB"));
                    // Indexes 0 to 6 are read, so at least 7 bytes are needed; shorter data caches
                    // nothing.
                    if (matterData != null && matterData.length >= 7) {
                        // Each 0xFF mask stops sign extension, so a byte of 0x80 counts as 128.
                        // Bytes 01 02 03 04 05 06 07 give vendor 0x0504, product 0x0706 and
                        // discriminator 0x0302, which then becomes 0x010302 with byte 0 as the
                        // high byte.
                        int vendorID = (0xFF & matterData[3]) | ((0xFF & matterData[4]) << 8);
                        int productID = (0xFF & matterData[5]) | ((0xFF & matterData[6]) << 8);
                        int discriminator = (0xFF & matterData[1]) | ((0xFF & matterData[2]) << 8);
                        discriminator = discriminator | ((0xFF & matterData[0]) << 16);
                        MatterCacheWrapper.getInstance().setPendingDevice(vendorID, productID, discriminator, ConnectResult.DiscoveryType.BLE);
                    }

                }
            } else {
                MatterDiscoveryInfo resolveInfo = (MatterDiscoveryInfo) discoveryBean.getParseObject();
                int vendorId = resolveInfo.vendorId;
                int productId = resolveInfo.productId;
                int discriminator = resolveInfo.discriminator;
                MatterCacheWrapper.getInstance().setPendingDevice(vendorId, productId, discriminator, ConnectResult.DiscoveryType.MDNS);
            }
        }
    }

    /**
     * With a short discriminator a PASE failure only moves on to the next candidate and the
     * attempt goes on until the countdown; with a full one the failure ends the attempt.
     */
    public final void onEstablishPaseError(String errorCode, String message) {
        pairing.set(false);
        boolean shortDiscriminator = setupPayload.discriminator.shortDiscriminator;
        L.e(LOG_TAG, "onEstablishPaseError errorCode " + errorCode + ",msg:" + message + ",isShort: " + shortDiscriminator);
        if (shortDiscriminator) {
            connectNextDevice();
        } else {
            onConnectError(errorCode, message);
        }
    }

    /**
     * The error is sent to the bridge and recorded right away; on the main thread each user
     * callback is told once and nulled, and release then stops everything.
     */
    public final synchronized void onConnectError(String errorCode, String message) {
        L.w("thing_matter_pair ", "onConnectError: " + message);
        ThingMatterSupportImpl.getInstance().sendCommissioningError(errorCode);
        MatterCacheWrapper.getInstance().recordCommissionFail();
        MainThreadPoster.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                if (discoveryCallback != null) {
                    discoveryCallback.onError(errorCode, message);
                    discoveryCallback = null;
                }
                if (connectCallback != null) {
                    connectCallback.onError(errorCode, message);
                    connectCallback = null;
                }
                release();
            }
        });
    }

    @Override
    public void onTimeout() {
        L.i(LOG_TAG, "connectDevice timeout");
        onConnectError(MatterErrorCode.CONNECT_DEVICE_TIMEOUT, "connectDevice timeout");
    }

    @Override
    public void onConnectionsFinished() {
        L.i(LOG_TAG, "onMatterSupportFinish: ");
    }

    @Override
    public void onDeviceFailed(String code, String msg) {
        L.i(LOG_TAG, "onMatterSupportFail() called with: code = [" + code + "], msg = [" + msg + "]");
        // STATE_NO_SERVICE is ignored here because the onFail handler in tryMatterSupport falls
        // back to commissioning without the bridge for that code.
        if (TextUtils.equals(code, "STATE_NO_SERVICE")) {
            return;
        }
        onConnectError(code, msg);
    }

    /**
     * 申请 node id，成功后继续建立 PASE 连接
     */
    public final synchronized void applyNodeId(DiscoveryResult result, long spaceId, SetupPayload payload) {
        CertifiedUtil.logDebug(LOG_TAG, "apply node id");

        this.pairingService.activateDiscoveredDevice(result, spaceId, new ApplyNodeIdCallback(this, result, payload));

    }

    /**
     * Runs after PASE succeeds. It stops the countdown, so a timeout can no longer fire, and
     * delivers the result to whichever callback is set. Any exception is turned into error 3036,
     * and on these failures the countdown is started again.
     */
    public final void checkDevice(DiscoveryResult result) {
        try {
            // A result that arrives after the timeout is dropped, since onTimeout has already
            // reported failure.
            if (CountdownUtil.INSTANCE.isTimeout()) {
                return;
            }
            CountdownUtil.INSTANCE.stopCountdown();
            CertifiedUtil.logDebug(LOG_TAG, "checkDevice success");
            RecordPairLog.INSTANCE.vendorBelong = result.isThingMatter ? 1L : 2L;
            // A PASE keeper is started only for BLE-discovered Wi-Fi devices, using the pointer
            // found by the node id that ApplyNodeIdCallback stored.
            if (result.discoveryType == DiscoveryResult.DiscoveryType.BLE && result.bleResult.establishResult.typeEnum == MatterDeviceTypeEnum.WIFI) {
                long nodeId = result.nodeId;
                long pointer = ChipDeviceControllerManager.getInstance().getCommissioningPointer(nodeId);
                PaseConnectionKeeper.INSTANCE.startKeeper(pointer);
            }
            // discoveryCallback gets the raw DiscoveryResult, while connectCallback gets a
            // ConnectResult built below; when both are set, both are notified.
            if (discoveryCallback != null) {
                L.i("thing_matter_pair ", "------connect device finish-----");
                ConnectionStateManager.getInstance().clearBridgeCache();
                discoveryCallback.onDiscovered(result);
                discoveryCallback = null;
            }
            if (connectCallback != null) {
                L.i("thing_matter_pair ", "------connect device finish-----");
                ConnectionStateManager.getInstance().clearBridgeCache();
                ConnectResult connectResult = new ConnectResult();
                DiscoveryResult.DiscoveryType type = result.discoveryType;

                switch (type) {
                    case BLE:
                        BaseDiscoveryInfo bleResult = result.bleResult;
                        EstablishResult establishResult = bleResult.establishResult;
                        connectResult.wiFiScanResultList = establishResult.wiFiScanResultList;
                        connectResult.discoveryType = ConnectResult.DiscoveryType.BLE;
                        connectResult.typeEnum = establishResult.typeEnum;
                        // A gateway id is copied only when the BLE pairing returned a Thread
                        // network scan result.
                        if (establishResult.threadNetworkScanResult != null) {
                            connectResult.gwId = establishResult.threadNetworkScanResult.gwId;
                        }

                        UuidInfo uuidInfo1 = bleResult.uuidInfo;
                        if (uuidInfo1 != null) {
                            connectResult.uuid = uuidInfo1.uuid;
                        }

                        break;
                    case MDNS:
                        MatterDiscoveryInfo mdnsResult = result.mdnsResult;
                        EstablishResult establishResult1 = mdnsResult.establishResult;
                        connectResult.wiFiScanResultList = establishResult1.wiFiScanResultList;
                        connectResult.discoveryType = ConnectResult.DiscoveryType.MDNS;
                        connectResult.ipAddress = mdnsResult.ipAddress;
                        connectResult.port = mdnsResult.port;
                        connectResult.typeEnum = establishResult1.typeEnum;
                        UuidInfo uuidInfo = mdnsResult.uuidInfo;
                        if (uuidInfo != null) {
                            connectResult.uuid = uuidInfo.uuid;
                        }
                        break;
                    default:
                        break;
                }
                connectResult.isThingMatter = result.isThingMatter;
                connectResult.thingActive = result.thingActive;
                connectResult.containTCAS = result.containTCAS;
                connectResult.nodeId = result.nodeId;
                connectResult.featureInfo = result.featureInfo;
                // 特殊情况的处理
                if (MatterCommonUtil.isMdnsThingMatter(result)
                        && connectResult.typeEnum != MatterDeviceTypeEnum.THREAD
                        && TextUtils.isEmpty(result.thingProductId)
                ) {
                    L.i(LOG_TAG, "thing wifi matter device, get pid from cloud");
                    pairingService.getProductId(connectResult.uuid, new IThingDataCallback<String>() {
                        @Override
                        public void onSuccess(String productInfo) {
                            L.d("thing_matter_pair ", "getMatterProductInfo success: " + productInfo);

                            if (TextUtils.isEmpty(productInfo)) {
                                restartCountdownAndFail(MatterErrorCode.CONNECT_DEVICE_FAILED, "getMatterProductInfo failed");
                            } else {
                                connectResult.thingProductId = productInfo;
                                notifyConnected(connectResult);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String error) {
                            L.e(LOG_TAG, "checkShareProduct error: " + errorCode + " msg: " + error);
                            restartCountdownAndFail(MatterErrorCode.PID_NOT_EXIST, error);
                        }
                    });
                } else {
                    connectResult.thingProductId = result.thingProductId;
                    notifyConnected(connectResult);
                }
            }
        } catch (Throwable throwable) {
            // Any exception thrown while building or delivering the result is treated as a PASE
            // failure, so with a short discriminator the next candidate can still be tried.
            restartCountdownAndFail(MatterErrorCode.CONNECT_DEVICE_FAILED, throwable.toString());
            L.w("thing_matter_pair ", "getMatterProductInfo ", throwable);
        }
    }

    private void restartCountdownAndFail(String errorCode, String message) {
        // checkDevice has already stopped the countdown, so it is started again with the builder's
        // timeout before onEstablishPaseError; this lets the next candidate still time out.
        CountdownUtil.INSTANCE.startCountdown(connectBuilder.getTimeout());
        CountdownUtil.INSTANCE.setCountdownListener(this);
        onEstablishPaseError(errorCode, message);
    }

    public final void notifyConnected(ConnectResult connectResult) {
        // The pairing flag is cleared and the bridge listener removed right away; connectCallback
        // is called on the main thread and then nulled, so it is told only once.
        pairing.set(false);
        ThingMatterSupportImpl.getInstance().removeListener(this);
        // 返回主线程
        MainThreadPoster.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                L.i(LOG_TAG, "onConnected Success :" + connectResult);
                connectCallback.onConnected(connectResult);
                connectCallback = null;
            }
        });
    }
}
