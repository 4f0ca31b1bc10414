/*
 * Runs single-product BLE scans through one shared scan request and hands parsed devices to a
 * caller-supplied BlueScanResponse. startScanWith stores the setting and response, takes the
 * duration from the setting's timeout, clears the duplicate list and adds the request to
 * ThingBleScanner. stopScan drops the response, clears the list and removes the request. Found
 * devices pass the repeat filter and a ScanType.SINGLE check before SingleAdvertParser turns them
 * into a BLEScanDevBean for onResult.
 */
package com.calverex.sdk.ble.core.scan;

import com.calverex.sdk.ble.core.BleProtocolInit;
import com.calverex.sdk.ble.core.bean.BLEScanDevBean;
import com.calverex.sdk.ble.utils.BLog;
import com.calverex.sdk.blescan.FilterTypeEnum;
import com.calverex.sdk.blescan.LeScanResponse;
import com.calverex.sdk.blescan.ScanLeBean;
import com.calverex.sdk.blescan.ScanRequest;
import com.calverex.sdk.blescan.ThingBleScanner;
import com.calverex.sdk.bluetooth.AdvertBytes;
import com.calverex.sdk.bluetooth.SingleAdvertParser;
import com.calverex.smart.android.ble.api.LeScanSetting;
import com.calverex.smart.android.ble.api.ScanType;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 单品蓝牙设备扫描
 */
public final class BleSingleScanner {
    private static final String TAG = "###BleSingleScanner";
    /**
     * Default duration of 30 000 ms, used until startScanWith replaces it with the setting's
     * timeout.
     */
    private static final int TIME_OUT_SCAN = 30 * 1000;
    private BlueScanResponse bleScanResponse;
    /**
     * 列表过滤
     */
    private final CopyOnWriteArrayList<String> mAlwaysScanDevices = new CopyOnWriteArrayList<>();

    private LeScanSetting scanSetting;

    /**
     * This single request object is reused for every start and stop, so removeScanRequest in
     * stopScan targets the same object that startScanWith added.
     */
    private final ScanRequest request = new ScanRequest.Builder()
            .setType(FilterTypeEnum.ADD)
            .setDuration(TIME_OUT_SCAN)
            .setTag(BleSingleScanner.class.getSimpleName())
            .setResponse(new LeScanResponse() {
                @Override
                public void onDeviceFounded(ScanLeBean scanLeBean) {
                    dealWithDevice(scanLeBean);
                }

                @Override
                public void onScanCancel() {
                    BLog.i(TAG, "onScanCancel() called");
                    // Each callback reads bleScanResponse when it runs, so events arriving after
                    // stopScan has nulled it are dropped.
                    if (bleScanResponse != null) bleScanResponse.onScanStop("SCAN_CANCEL");
                }

                @Override
                public void onScanStart() {
                    BLog.d(TAG, "onScanStart() called");
                    if (bleScanResponse != null) bleScanResponse.onScanStart();
                }

                @Override
                public void onScanStop() {
                    BLog.i(TAG, "onScanStop() called");
                    if (bleScanResponse != null)
                        bleScanResponse.onScanStop("SCAN_TIMEOUT_OR_ERROR");
                }
            }).build();


    public static class InstanceHolder {
        public static final BleSingleScanner instance = new BleSingleScanner();

        public static BleSingleScanner get() {
            return InstanceHolder.instance;
        }
    }

    private BleSingleScanner() {
    }

    public static BleSingleScanner getInstance() {
        return InstanceHolder.get();
    }

    public void startScanWith(LeScanSetting scanSetting, BlueScanResponse bleScanResponse) {
        this.scanSetting = scanSetting;
        this.bleScanResponse = bleScanResponse;
        // Overrides the 30 s default. Clearing mAlwaysScanDevices on every start means devices
        // seen in an earlier scan are reported again.
        request.setDuration(scanSetting.getTimeout());
        mAlwaysScanDevices.clear();
        BLog.d(TAG, "startScanWith startScanWith: request = " + request + ", scanType:" + scanSetting.getScanTypeList());
        ThingBleScanner.newInstance(BleProtocolInit.getInstance().getContext()).addScanRequest(request);
    }


    public void stopScan() {
        this.bleScanResponse = null;
        mAlwaysScanDevices.clear();
        BLog.d(TAG, "stopScan");
        ThingBleScanner.newInstance(BleProtocolInit.getInstance().getContext()).removeScanRequest(request);
    }


    private void dealWithDevice(ScanLeBean scanLeBean) {
        // Locks on the class so that the contains-then-add in deviceNeedDeal and the parse that
        // follows run as one step when devices arrive concurrently.
        synchronized (BleSingleScanner.class) {
            if (deviceNeedDeal(scanLeBean)) {
                if (containSingleBle()) {
                    BLEScanDevBean devBean = SingleAdvertParser.parse(scanLeBean.name, scanLeBean.address, scanLeBean.rssi, scanLeBean.scanRecord);
                    if (devBean != null && bleScanResponse != null) {
                        BLog.i(TAG, "onScanDeviceFound isShare = " + devBean.isShare + ", isBind = " + devBean.isBind + ",uuid = " + devBean.devUuId + ", type =" + devBean.deviceType + ", mac = " + devBean.address);
                        bleScanResponse.onResult(devBean);
                    }
                }
            }
        }

    }

    /**
     * True if any entry in the setting's scan type list is SINGLE; with an empty list no device is
     * reported.
     */
    private boolean containSingleBle() {
        for (ScanType scanType : scanSetting.getScanTypeList()) {
            if (scanType == ScanType.SINGLE) {
                return true;
            }
        }

        return false;

    }

    /**
     * With repeat filtering off, every device passes. With it on, the first record with given
     * advert bytes is added and passes, an identical later record is rejected, a changed record
     * counts as new, and a null scanRecord never passes.
     */
    private boolean deviceNeedDeal(ScanLeBean scanLeBean) {
        if (!scanSetting.isRepeatFilter()) {
            return true;
        } else {
            String searchId = generateSearchResultId(scanLeBean.scanRecord);
            if ((searchId != null) && (!mAlwaysScanDevices.contains(searchId))) {
                mAlwaysScanDevices.add(searchId);
                return true;
            }
        }
        return false;
    }


    /**
     * Builds the id from the whole advert record via AdvertBytes.frameHex, so duplicates are
     * judged by record content, not by MAC address.
     */
    private String generateSearchResultId(byte[] scanRecord) {
        if (scanRecord != null) return AdvertBytes.frameHex(scanRecord);
        return null;
    }
}
