/*
 * An enum singleton that coordinates Matter device discovery over BLE scanning and mDNS. It turns
 * each hit into a DiscoveryBean and passes it to every registered DiscoveryCallback. searchDevice
 * chooses channels from a setup payload's discriminator and discovery capabilities, and it does
 * the work on a ThingExecutor task. autoSearchDevice runs both channels for 180 seconds without
 * filtering by discriminator. mDNS goes through DiscoverServiceImp and BLE goes through
 * ThingMatterBleScanManager. stopDiscovery stops both channels and clears the callbacks, so
 * callbacks must be registered again before the next search.
 */
package com.calverex.sdk.matter.discover;

import com.calverex.sdk.blescan.ScanLeBean;
import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.sdk.matter.api.IMatterNsdDiscoverListener;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.discover.bean.DiscoveryBean;
import com.calverex.sdk.matter.discover.ble.ThingMatterBleScanManager;
import com.calverex.sdk.matter.discover.ble.bean.ThingMatterLeBean;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.sdk.matterlib.DiscoveryCallback;
import com.calverex.sdk.matterlib.MatterDiscoverHelper;
import com.calverex.sdk.matterlib.ScanCallback;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;
import com.calverex.smart.sdk.bean.UuidInfo;
import com.calverex.smart.sdk.enums.DiscoveryCapability;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public enum DiscoveryDeviceManager {
    INSTANCE;

    /**
     * Copy-on-write lets scan threads iterate while callbacks register or unregister. It is a
     * list, so a callback registered twice receives every result twice.
     */
    private final List<DiscoveryCallback> mDiscoveryListenerList = new CopyOnWriteArrayList<>();

    private static final String TAG = "thing_matter DiscoveryDevice";

    /**
     * 需要承载的内容
     * 蓝牙扫描
     * mdns 扫描
     * 过滤 discover
     */

    public static List<DiscoveryCallback> getDiscoveryListeners(DiscoveryDeviceManager manager) {
        // Returns the live list rather than a copy; the certified path receives this same list.
        return manager.mDiscoveryListenerList;
    }

    /**
     * BLE and mDNS both run for 180 s. Every BLE device is reported with no discriminator check
     * and no discovery discriminator set, and a BLE failure is only logged.
     */
    public void autoSearchDevice() {
        ThingMatterBleScanManager.INSTANCE.startScan(180 * 1000, new ScanCallback() {
            @Override
            public void onScanStatus(int code) {
                L.w(TAG, "ble scan failed, errorCode = " + code);
            }

            @Override
            public void onScanDevice(final ScanLeBean scanLeBean, int scanDiscriminator) {
                // parseObject must be a ThingMatterLeBean, or the cast throws ClassCastException
                // on the scan callback thread.
                ThingMatterLeBean thingMatterLeBean = (ThingMatterLeBean) scanLeBean.parseObject;
                for (DiscoveryCallback callback : mDiscoveryListenerList) {
                    // Each callback gets its own bean, but featureInfo points to the scan result's
                    // object, which all of them share.
                    DiscoveryBean discoveryBean = new DiscoveryBean();
                    discoveryBean.setDeviceType(thingMatterLeBean.getDeviceType());
                    discoveryBean.setThingMatter(thingMatterLeBean.isThingMatter());
                    discoveryBean.featureInfo = thingMatterLeBean.featureInfo;
                    discoveryBean.setDiscoveryType(DiscoveryResult.DiscoveryType.BLE);
                    discoveryBean.setParseObject(scanLeBean);
                    callback.onDiscovered(discoveryBean);
                }
            }
        });
        startDnsSdDiscovery();
    }

    public void registerSearchListener(DiscoveryCallback listener) {
        // A null callback is ignored rather than added.
        if (listener == null) {
            return;
        }
        mDiscoveryListenerList.add(listener);
    }

    public void unregisterSearchListener(DiscoveryCallback listener) {
        if (listener == null) {
            return;
        }
        mDiscoveryListenerList.remove(listener);
    }

    public void searchDevice(long timeOut, SetupPayload payload) {
        // payload and its discriminator must be non-null; they are read on the calling thread
        // before the task is handed to the executor.
        int discriminator = payload.discriminator.value;
        boolean isShortDiscriminator = payload.discriminator.shortDiscriminator;

        ThingExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
            @Override
            public void run() {
                Set<DiscoveryCapability> discoveryCapabilities = payload.discoveryCapabilities;
                boolean onNetwork = discoveryCapabilities.contains(DiscoveryCapability.ON_NETWORK);
                // A short discriminator always enables the network channel, whatever the
                // advertised capabilities.
                if (isShortDiscriminator) {
                    L.i(TAG, "short discriminator start discovery.");
                    onNetwork = true;
                }
                // for certified.
                if (CertifiedUtil.isCertifiedPluginPresent()) {
                    CertifiedUtil.startDnsSdScan(timeOut, discriminator, isShortDiscriminator, getDiscoveryListeners(DiscoveryDeviceManager.this));
                    return;
                }

                if (onNetwork) {
                    // Channel choice, with examples. {ON_NETWORK} uses mDNS only. {BLE,
                    // ON_NETWORK} uses both channels. {BLE} with a short discriminator uses both,
                    // because onNetwork was forced true. {BLE} or an empty set with a long
                    // discriminator uses BLE only.
                    if (discoveryCapabilities.size() == 1 && discoveryCapabilities.contains(DiscoveryCapability.ON_NETWORK)) {
                        L.i(TAG, "discover only mDns");
                        DiscoverServiceImp.getInstance().startDiscoveryServicesByNsd(timeOut, new IMatterNsdDiscoverListener() {
                            @Override
                            public void matterDnsDiscover(final MatterDiscoveryInfo matterDiscoveryInfo) {
                                // Records whose discriminator does not match are dropped without
                                // any log.
                                if (MatterDiscoverHelper.matchDiscriminator(matterDiscoveryInfo.discriminator, discriminator, isShortDiscriminator)) {
                                    for (DiscoveryCallback callback : getDiscoveryListeners(DiscoveryDeviceManager.this)) {
                                        DiscoveryBean discoveryBean = new DiscoveryBean();
                                        discoveryBean.setDeviceType(MatterDeviceTypeEnum.ON_NETWORK);
                                        // A non-null thing rotating identifier marks the device as
                                        // thingMatter, even when that identifier is an empty
                                        // string.
                                        discoveryBean.setThingMatter(matterDiscoveryInfo.thingRotatingDeviceIdentifier != null);
                                        discoveryBean.setDiscoveryType(DiscoveryResult.DiscoveryType.MDNS);
                                        discoveryBean.setParseObject(matterDiscoveryInfo);
                                        discoveryBean.setDiscoveryDiscriminator(matterDiscoveryInfo.discriminator);

                                        // Relies on a new DiscoveryBean already holding a
                                        // featureInfo, because it is written without a null check.
                                        discoveryBean.featureInfo.msv = matterDiscoveryInfo.msv;
                                        UuidInfo uuidInfo = matterDiscoveryInfo.uuidInfo;
                                        if (uuidInfo != null && uuidInfo.isMultiGw()) {
                                            // A multi-gateway UuidInfo turns on config bit 1, so
                                            // callbacks can tell such devices apart.
                                            discoveryBean.featureInfo.setConfigBitEnable(1);
                                        }

                                        callback.onDiscovered(discoveryBean);
                                    }
                                }
                            }

                            @Override
                            public void onError(String code, String error) {
                                // A timeout from DiscoverServiceImp reaches every callback. The
                                // listener then leaves the shared NSD set so that later sessions
                                // do not route records to it.
                                for (DiscoveryCallback callback : getDiscoveryListeners(DiscoveryDeviceManager.this)) {
                                    callback.onError(code, error);
                                }
                                DiscoverServiceImp.getInstance().removeListener(this);
                            }
                        });
                    } else {
                        L.i(TAG, "discover ble first");
                        dualChannelScan(onNetwork, timeOut, discriminator, isShortDiscriminator);
                    }
                } else {
                    L.i(TAG, "discover only ble ");
                    // Records whether any matching device has been seen, so a later scan status is
                    // reported as an error only when nothing matched.
                    AtomicBoolean ab = new AtomicBoolean(false);
                    ThingMatterBleScanManager.INSTANCE.startScan(timeOut, new ScanCallback() {
                        @Override
                        public void onScanStatus(int code) {
                            L.w(TAG, "ble scan failed, errorCode = " + code);
                            if (!ab.get()) {
                                for (DiscoveryCallback callback : getDiscoveryListeners(DiscoveryDeviceManager.this)) {
                                    // Every BLE failure status is reported with the scan-timeout
                                    // code, whatever the status code was.
                                    callback.onError(MatterErrorCode.ACTIVATOR_SCAN_TIMEOUT, "Bluetooth scan failed, errorCode = " + code);
                                }
                            }
                        }

                        @Override
                        public void onScanDevice(final ScanLeBean scanLeBean, int scanDiscriminator) {
                            // Non-matching advertisements return before ab is set, so they do not
                            // suppress a later error report.
                            if (!MatterDiscoverHelper.matchDiscriminatorDetailed(scanDiscriminator, discriminator, isShortDiscriminator, true)) {
                                return;
                            }
                            ab.set(true);
                            ThingMatterLeBean thingMatterLeBean = (ThingMatterLeBean) scanLeBean.parseObject;
                            for (DiscoveryCallback callback : getDiscoveryListeners(DiscoveryDeviceManager.this)) {
                                DiscoveryBean discoveryBean = new DiscoveryBean();
                                discoveryBean.setDeviceType(thingMatterLeBean.getDeviceType());
                                discoveryBean.setThingMatter(thingMatterLeBean.isThingMatter());
                                discoveryBean.setDiscoveryDiscriminator(scanDiscriminator);
                                discoveryBean.setDiscoveryType(DiscoveryResult.DiscoveryType.BLE);
                                discoveryBean.featureInfo = thingMatterLeBean.featureInfo;
                                discoveryBean.setParseObject(scanLeBean);
                                callback.onDiscovered(discoveryBean);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * BLE and mDNS run in parallel with the same timeout. Errors on either channel are only
     * logged, so in this mode the callbacks never receive onError.
     */
    private void dualChannelScan(boolean onNetwork, long timeOut, int discriminator, boolean isShortDiscriminator) {
        // 蓝牙发现设备
        ThingMatterBleScanManager.INSTANCE.startScan(timeOut, new ScanCallback() {
            @Override
            public void onScanStatus(int code) {
                L.w(TAG, "ble scan failed, errorCode = " + code);
            }

            @Override
            public void onScanDevice(final ScanLeBean scanLeBean, int scanDiscriminator) {
                if (!MatterDiscoverHelper.matchDiscriminatorDetailed(scanDiscriminator, discriminator, isShortDiscriminator, true)) {
                    return;
                }
                ThingMatterLeBean thingMatterLeBean = (ThingMatterLeBean) scanLeBean.parseObject;
                for (DiscoveryCallback callback : getDiscoveryListeners(DiscoveryDeviceManager.this)) {
                    DiscoveryBean discoveryBean = new DiscoveryBean();
                    discoveryBean.setDeviceType(thingMatterLeBean.getDeviceType());
                    discoveryBean.setThingMatter(thingMatterLeBean.isThingMatter());
                    discoveryBean.setDiscoveryType(DiscoveryResult.DiscoveryType.BLE);
                    discoveryBean.setParseObject(scanLeBean);
                    discoveryBean.featureInfo = thingMatterLeBean.featureInfo;
                    discoveryBean.setDiscoveryDiscriminator(scanDiscriminator);
                    callback.onDiscovered(discoveryBean);
                }
            }
        });

        //局域网搜索设备
        DiscoverServiceImp.getInstance().startDiscoveryServicesByNsd(timeOut, new IMatterNsdDiscoverListener() {
            @Override
            public void matterDnsDiscover(final MatterDiscoveryInfo matterDiscoveryInfo) {
                // A record is kept when onNetwork is true or when it uses the enhanced
                // commissioning method.
                if (!onNetwork && !matterDiscoveryInfo.isEnhanceCommissioningMethod()) {
                    L.w(TAG, "not on_network or not ECM.");
                    return;
                }
                if (!MatterDiscoverHelper.matchDiscriminator(matterDiscoveryInfo.discriminator, discriminator, isShortDiscriminator)) {
                    // The mismatch is logged with both discriminators and the short flag, to help
                    // trace why a device was skipped.
                    L.d(TAG, "**** matterDiscoveryInfo.discriminator" + matterDiscoveryInfo.discriminator + " origin: " + discriminator + " shortDiscriminator: " + isShortDiscriminator);
                    return;
                }
                for (DiscoveryCallback callback : getDiscoveryListeners(DiscoveryDeviceManager.this)) {
                    DiscoveryBean discoveryBean = new DiscoveryBean();
                    discoveryBean.setDeviceType(MatterDeviceTypeEnum.ON_NETWORK);
                    discoveryBean.setThingMatter(matterDiscoveryInfo.thingRotatingDeviceIdentifier != null);
                    discoveryBean.setDiscoveryType(DiscoveryResult.DiscoveryType.MDNS);
                    discoveryBean.setParseObject(matterDiscoveryInfo);

                    discoveryBean.featureInfo.msv = matterDiscoveryInfo.msv;
                    UuidInfo uuidInfo = matterDiscoveryInfo.uuidInfo;
                    if (uuidInfo != null && uuidInfo.isMultiGw()) {
                        discoveryBean.featureInfo.setConfigBitEnable(1);
                    }

                    // Unlike the BLE branch, featureInfo is not replaced; only its msv and config
                    // bit are set on the bean's own object.
                    discoveryBean.setDiscoveryDiscriminator(matterDiscoveryInfo.discriminator);
                    callback.onDiscovered(discoveryBean);
                }
            }

            @Override
            public void onError(String code, String error) {
                L.w(TAG, "startDiscoveryServicesByNsd error: " + error);
                // Removing itself keeps a finished session's listener from receiving records from
                // a later NSD session.
                DiscoverServiceImp.getInstance().removeListener(this);
            }

        });
    }

    public void stopDiscovery() {
        L.i(TAG, "stopDiscovery() called stop ble & stop mdns");
        // Order matters only in that callbacks are cleared before releaseDiscovery.
        // releaseDiscovery also clears the shared NSD listeners and any notifications still
        // waiting out a delay.
        ThingMatterBleScanManager.INSTANCE.stopScan();
        mDiscoveryListenerList.clear();
        DiscoverServiceImp.getInstance().releaseDiscovery();
    }

    private void startDnsSdDiscovery() {
        // The mDNS half of autoSearchDevice uses the same 180-second window as its BLE scan.
        long timeoutMs = 180 * 1000;
        DiscoverServiceImp.getInstance().startDiscoveryServicesByNsd(timeoutMs, new IMatterNsdDiscoverListener() {
            @Override
            public void matterDnsDiscover(MatterDiscoveryInfo matterDiscoveryInfo) {
                // Enhanced-commissioning records are skipped here, the reverse of the filter used
                // in dualChannelScan.
                if (matterDiscoveryInfo.isEnhanceCommissioningMethod()) {
                    L.i(TAG, "only support base thing gateway matter");
                    return;
                }
                for (DiscoveryCallback callback : getDiscoveryListeners(DiscoveryDeviceManager.this)) {
                    DiscoveryBean discoveryBean = new DiscoveryBean();
                    // No discriminator filter applies and no discovery discriminator is set,
                    // because autoSearchDevice has no setup payload to compare against.
                    discoveryBean.setDeviceType(MatterDeviceTypeEnum.ON_NETWORK);
                    discoveryBean.setThingMatter(matterDiscoveryInfo.thingRotatingDeviceIdentifier != null);
                    discoveryBean.setDiscoveryType(DiscoveryResult.DiscoveryType.MDNS);

                    discoveryBean.featureInfo.msv = matterDiscoveryInfo.msv;
                    UuidInfo uuidInfo = matterDiscoveryInfo.uuidInfo;
                    if (uuidInfo != null && uuidInfo.isMultiGw()) {
                        discoveryBean.featureInfo.setConfigBitEnable(1);
                    }
                    discoveryBean.setParseObject(matterDiscoveryInfo);
                    callback.onDiscovered(discoveryBean);
                }
            }

            @Override
            public void onError(String code, String error) {
                L.w(TAG, "startDiscoveryServicesByNsd error: " + error);
                // Only logs the error and unregisters. Callbacks get no error from the mDNS half
                // of autoSearchDevice.
                DiscoverServiceImp.getInstance().removeListener(this);
            }
        });
    }


}
