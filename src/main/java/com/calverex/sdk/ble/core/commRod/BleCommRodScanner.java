/*
 * Runs a Bluetooth LE scan through ThingBleScanner, sorts each advertisement by the scan types the
 * caller enabled, and reports matches to one BleScanResponse. startScanBleDevice stores the
 * setting and response, sets the scan duration and submits a shared ScanRequest. That request's
 * callback passes every advertisement to dealWithDevice, which tries mesh, beacon, QR and
 * single-device parsers in a fixed order. Mesh results go straight to the response; the others
 * pass through onScanDeviceFound, which converts a BLEScanDevBean into a ScanDeviceBean.
 * scanSetting, bleScanResponse and the beacon reassembly map are state shared by all callers of
 * the singleton.
 */
package com.calverex.sdk.ble.core.commRod;

import com.calverex.sdk.ble.core.bean.BLEScanDevBean;
import com.calverex.sdk.ble.core.manager.AdvertLock;
import com.calverex.sdk.blescan.FilterTypeEnum;
import com.calverex.sdk.blescan.LeScanResponse;
import com.calverex.sdk.blescan.ScanLeBean;
import com.calverex.sdk.blescan.ScanRequest;
import com.calverex.sdk.blescan.ThingBleScanner;
import com.calverex.sdk.bluetooth.AdvertBytes;
import com.calverex.sdk.bluetooth.BeaconAdvertParser;
import com.calverex.sdk.bluetooth.BeaconFrame;
import com.calverex.sdk.bluetooth.BeaconFrameParser;
import com.calverex.sdk.bluetooth.BeaconMessage;
import com.calverex.sdk.bluetooth.BeaconWifiAdvertFilter;
import com.calverex.sdk.bluetooth.MeshAdvertParser;
import com.calverex.sdk.bluetooth.SingleAdvertParser;
import com.calverex.smart.android.ble.api.BleConfigType;
import com.calverex.smart.android.ble.api.BleScanResponse;
import com.calverex.smart.android.ble.api.LeScanSetting;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.android.ble.api.ScanType;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.ThingBaseSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Enum singleton, so a second startScanBleDevice call replaces the setting and response used by
 * every later callback, including those of a scan that is already running.
 */
public enum BleCommRodScanner {
    INSTANCE;

    private static final String TAG = "thingble_commRod_scan";
    // 扫描超时，30秒
    private static final int TIME_OUT_SCAN = 10 * 3000;

    /**
     * Null until startScanBleDevice succeeds; every reporting path checks it, so nothing is
     * reported while it is null.
     */
    private BleScanResponse bleScanResponse;

    /**
     * Read by the contain methods on every advertisement, so it must be set before any
     * advertisement is processed; startScanBleDevice sets it before submitting the request.
     */
    private LeScanSetting scanSetting;

    /**
     * Holds partly received multi-packet beacon messages, keyed by frame key; an entry is removed
     * only once its message is complete.
     */
    private final Map<String, BeaconMessage> beaconDeviceMap = new ConcurrentHashMap<>();

    /**
     * Single exit point to the caller; a null response makes this a no-op.
     */
    private void bleScanResponseOnResult(ScanDeviceBean scanDeviceBean) {
        if (bleScanResponse != null) {
            bleScanResponse.onResult(scanDeviceBean);
        }
    }

    /**
     * Each contain method does a linear pass over the configured type list and is re-run per
     * advertisement, so changing the list in the setting changes classification immediately.
     */
    private boolean containNormal() {
        for (ScanType scanType : scanSetting.getScanTypeList()) {
            if (scanType == ScanType.NORMAL) {
                return true;
            }
        }
        return false;
    }

    private boolean containSigMesh() {
        for (ScanType scanType : scanSetting.getScanTypeList()) {
            if (scanType == ScanType.SIG_MESH) {
                return true;
            }
        }
        return false;
    }

    private boolean containSingleBle() {
        for (ScanType scanType : scanSetting.getScanTypeList()) {
            if (scanType == ScanType.SINGLE) {
                return true;
            }
        }
        return false;
    }

    private boolean containSingleQR() {
        for (ScanType scanType : scanSetting.getScanTypeList()) {
            if (scanType == ScanType.SINGLE_QR) {
                return true;
            }
        }
        return false;
    }

    private boolean containThingBeacon() {
        for (ScanType scanType : scanSetting.getScanTypeList()) {
            if (scanType == ScanType.THING_BEACON) {
                return true;
            }
        }
        return false;
    }

    private boolean containThingMesh() {
        for (ScanType scanType : scanSetting.getScanTypeList()) {
            if (scanType == ScanType.MESH) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checks below run in a fixed order, and most successful branches return, so an
     * advertisement that matches an earlier type is not tried against later ones.
     */
    private void dealWithDevice(ScanLeBean leBean) {
        if (leBean == null) {
            return;
        }

        // The lock is the AdvertLock class object, so parsing is serialized with any other code
        // locking the same object; this also makes the get-then-put on beaconDeviceMap atomic.
        synchronized (AdvertLock.class) {
            // A non-null filter result drops the advertisement before any scan type is checked.
            if (BeaconWifiAdvertFilter.getInstance().filter(leBean.device, leBean.name, leBean.address, leBean.rssi, leBean.scanRecord) != null) {
                return;
            }
            //scan thing mesh device
            if (containThingMesh()) {
                ScanDeviceBean scanDeviceBean = MeshAdvertParser.parseThingMesh(leBean.name, leBean.address, leBean.rssi, leBean.scanRecord);
                // When the response is null, this does not return but falls through to the later
                // parsers.
                if (scanDeviceBean != null && bleScanResponse != null) {
                    bleScanResponseOnResult(scanDeviceBean);
                    return;
                }
            }

            //scan sig mesh device
            if (containSigMesh()) {
                ScanDeviceBean scanDeviceBean = MeshAdvertParser.parseSigMesh(leBean.name, leBean.address, leBean.rssi, leBean.scanRecord);
                if (scanDeviceBean != null && bleScanResponse != null) {
                    bleScanResponseOnResult(scanDeviceBean);
                    return;
                }
            }

            //scan beacon device
            if (containThingBeacon()) {
                // A null frame means the record did not parse as a frame; that case is handled by
                // the fallback parser further down.
                BeaconFrame beaconFrame = BeaconFrameParser.parseFrame(leBean.scanRecord);
                // Frames with value 0x01 are collected across packets, keyed by getKey(), until
                // isComplete() is true. The entry is then removed, so a later sequence with the same
                // key starts empty.
                if (beaconFrame != null && beaconFrame.getType() == 0x01) {
                    BeaconMessage beaconDevice = beaconDeviceMap.get(beaconFrame.getKey());
                    if (beaconDevice == null) {
                        beaconDevice = new BeaconMessage();
                        beaconDeviceMap.put(beaconFrame.getKey(), beaconDevice);
                    }
                    beaconDevice.add(beaconFrame);
                    // this is the last frame
                    if (beaconDevice.isComplete()) {
                        beaconDeviceMap.remove(beaconFrame.getKey());
                        L.i(TAG, "onBeaconDeviceFound: bean = " + beaconDevice);
                        BLEScanDevBean bleScanDevBean = BeaconFrameParser.toDevice(leBean.name, leBean.address, leBean.rssi, beaconDevice);
                        onScanDeviceFound(bleScanDevBean, leBean.scanRecord);
                    }
                    return;
                } else if (beaconFrame != null && beaconFrame.getType() == 0x05) {
                    BLEScanDevBean bleScanDevBean = new BLEScanDevBean(leBean.name, leBean.address, leBean.rssi, AdvertBytes.hex(beaconFrame.getBytes()));
                    bleScanDevBean.setBLEDevBeanInfo(true, true, 0, beaconFrame.getPid(), null, null, beaconFrame.getKey(), beaconFrame.getKey(), false, false, 400, 500);
                    onScanDeviceFound(bleScanDevBean, leBean.scanRecord);
                    return;
                } else if (beaconFrame == null) {
                    BLEScanDevBean bleScanDevBean = BeaconAdvertParser.parse(leBean.name, leBean.address, leBean.rssi, leBean.scanRecord);
                    if (bleScanDevBean != null) {
                        onScanDeviceFound(bleScanDevBean, leBean.scanRecord);
                    }
                }
            }
            // scan QRCode Device
            if (containSingleQR()) {
                // The QR and single branches both parse with SingleAdvertParser, but QR only
                // accepts isQRDevice results and single only accepts non-QR ones, so each parse
                // result reaches at most one of them.
                BLEScanDevBean bleScanDevBean = SingleAdvertParser.parse(leBean.name, leBean.address, leBean.rssi, leBean.scanRecord);
                if (bleScanDevBean != null && bleScanDevBean.isQRDevice) {
                    onScanDeviceFound(bleScanDevBean, leBean.scanRecord);
                    return;
                }
            }
            // scan Single BLE Device
            if (containSingleBle()) {
                BLEScanDevBean bleScanDevBean = SingleAdvertParser.parse(leBean.name, leBean.address, leBean.rssi, leBean.scanRecord);
                if (bleScanDevBean != null && !bleScanDevBean.isQRDevice) {
                    onScanDeviceFound(bleScanDevBean, leBean.scanRecord);
                }
            }
        }
    }

    /**
     * Synchronized on the enum instance, a different lock from AdvertLock. The displayed name
     * comes from the raw scanRecord argument, and it is set only when the name bytes are
     * non-empty.
     */
    private synchronized void onScanDeviceFound(BLEScanDevBean bleScanDevBean, byte[] scanRecord) {
        if (bleScanResponse != null) {
            L.i(TAG, "onScanDeviceFound isShare = " + bleScanDevBean.isShare + ", isBind = " + bleScanDevBean.isBind + ",uuid = " + bleScanDevBean.devUuId + ", type =" + bleScanDevBean.deviceType + ", mac = " + bleScanDevBean.address);
            ScanDeviceBean scanDeviceBean = new ScanDeviceBean();
            scanDeviceBean.setId(bleScanDevBean.devUuId);

            byte[] nameRawData = SingleAdvertParser.nameBytes(scanRecord);
            if (nameRawData != null && nameRawData.length > 0) {
                String deviceName = AdvertBytes.utf8(nameRawData);
                L.d(TAG, "onScanDeviceFound deviceName:" + deviceName);
                scanDeviceBean.setName(deviceName);
            }

            // The provider is set to single BLE for every category, including the beacon and
            // Zigbee ones.
            scanDeviceBean.setProviderName(BleConfigType.PROVIDER_SINGLE_BLE.getType());
            // Category picks the config type. For example, category 200 with deviceType 305 gives
            // WIFI_P3_PLUS_BLE_FIRST, and category 200 with any unlisted type gives WIFI. A
            // category other than 100, 200, 300 or 400 leaves the config type unset.
            if (bleScanDevBean.category == 100) {
                scanDeviceBean.setConfigType(BleConfigType.CONFIG_TYPE_SINGLE.getType());
            } else if (bleScanDevBean.category == 200) {
                if (bleScanDevBean.deviceType == 303 || bleScanDevBean.deviceType == 413) {
                    scanDeviceBean.setConfigType(BleConfigType.CONFIG_TYPE_CAT1.getType());
                } else if (bleScanDevBean.deviceType == 305) {
                    scanDeviceBean.setConfigType(BleConfigType.CONFIG_TYPE_WIFI_P3_PLUS_BLE_FIRST.getType());
                } else if (bleScanDevBean.deviceType == 405) {
                    scanDeviceBean.setConfigType(BleConfigType.CONFIG_TYPE_WIFI_P4_PLUS_BLE_FIRST.getType());
                } else {
                    scanDeviceBean.setConfigType(BleConfigType.CONFIG_TYPE_WIFI.getType());
                }
            } else if (bleScanDevBean.category == 300) {
                scanDeviceBean.setConfigType(BleConfigType.CONFIG_TYPE_ZIG_BEE.getType());
            } else if (bleScanDevBean.category == 400) {
                scanDeviceBean.setConfigType(BleConfigType.CONFIG_TYPE_BEACON.getType());
            }
            scanDeviceBean.setDeviceType(bleScanDevBean.deviceType);
            scanDeviceBean.setAddress(bleScanDevBean.address);
            scanDeviceBean.setUuid(bleScanDevBean.devUuId);
            scanDeviceBean.setMac(bleScanDevBean.mac);
            scanDeviceBean.setRssi(bleScanDevBean.rssi);
            // 设备未同时处于已分享且已绑定状态时才上报PID
            if (!bleScanDevBean.isShare || !bleScanDevBean.isBind) {
                scanDeviceBean.setProductId(bleScanDevBean.productId);
                scanDeviceBean.setPidRaw(bleScanDevBean.productIdRaw);
            }

            scanDeviceBean.setFlag(bleScanDevBean.flag);
            scanDeviceBean.setIsbind(bleScanDevBean.isBind);
            scanDeviceBean.setRaw(bleScanDevBean.scanRecord);
            scanDeviceBean.setShare(bleScanDevBean.isShare);
            scanDeviceBean.setRoam(bleScanDevBean.isRoam);
            bleScanResponseOnResult(scanDeviceBean);
        }
    }

    /**
     * One request object is reused by every start. Its default duration is TIME_OUT_SCAN, 10 *
     * 3000 = 30000 ms, and startScanBleDevice overwrites it. Apart from onDeviceFounded, the
     * callbacks only log.
     */
    private final ScanRequest request = new ScanRequest.Builder()
            .setType(FilterTypeEnum.ADD)
            .setDuration(TIME_OUT_SCAN)
            .setTag("BLEScanner")
            .setResponse(new LeScanResponse() {
                @Override
                public void onDeviceFounded(ScanLeBean leBean) {
                    // Every advertisement passes through dealWithDevice, which does its own null
                    // check.
                    dealWithDevice(leBean);
                }

                @Override
                public void onScanCancel() {
                    L.d(TAG, "onScanCancel() called");
                }

                @Override
                public void onScanStart() {
                    L.d(TAG, "onScanStart() called");
                }

                @Override
                public void onScanStop() {
                    L.d(TAG, "onScanStop() called");
                }
            })
            .build();

    /**
     * Null arguments are logged and rejected without starting a scan and without touching the
     * current state.
     */
    public void startScanBleDevice(LeScanSetting scanSetting, BleScanResponse bleScanResponse) {
        if (scanSetting == null || bleScanResponse == null) {
            L.e(TAG, "startScanBleDevice refuse, params is illegal!!");
            return;
        }
        this.scanSetting = scanSetting;
        // This mutates the shared request, so the timeout persists into the next start unless that
        // call supplies another.
        request.setDuration(scanSetting.getTimeout());
        // The response is stored before the request is submitted, so the first results after
        // submission already have a target.
        this.bleScanResponse = bleScanResponse;
        // A scanner is obtained with the application context on each call, and the same request
        // instance is added every time.
        ThingBleScanner.newInstance(ThingBaseSdk.getApplication()).addScanRequest(request);
    }
}
