/*
 * Enum singleton that runs a BLE scan through IThingBleScanner and acts as that scanner's
 * LeScanResponse. For each advertisement with service data under the FFF6 UUID, it reads optional
 * FD50 service data to classify the device and attaches a ThingMatterLeBean to a copy of the scan
 * bean. It then extracts the discriminator and hands both to the ScanCallback given to startScan.
 * Gateway devices may be reported later through a main-thread Handler. stopScan clears the
 * callback and drops queued reports, so nothing reaches a caller after it returns.
 */
package com.calverex.sdk.matter.discover.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.calverex.sdk.blescan.FilterTypeEnum;
import com.calverex.sdk.blescan.IThingBleScanner;
import com.calverex.sdk.blescan.LeScanResponse;
import com.calverex.sdk.blescan.ScanLeBean;
import com.calverex.sdk.blescan.ScanRequest;
import com.calverex.sdk.blescan.ThingBleScanner;
import com.calverex.sdk.matter.discover.ble.bean.ThingMatterLeBean;
import com.calverex.sdk.matterlib.MatterCacheWrapper;
import com.calverex.sdk.matterlib.ScanCallback;
import com.calverex.sdk.sigmesh.bean.ScanRecord;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.nio.ByteBuffer;

public enum  ThingMatterBleScanManager implements LeScanResponse {
    INSTANCE;

    /**
     * The 16-bit service UUID 0xFFF6 expanded onto the Bluetooth base UUID; advertisements without
     * service data under it are ignored.
     */
    public static final String CHIP_UUID = "0000FFF6-0000-1000-8000-00805F9B34FB";

    private static final String TAG = "thing_matter -ThingMatterBleManager";

    private IThingBleScanner mThingBleScanner;
    private ScanRequest mScanRequest;
    private ScanCallback mScanCallback;
    /**
     * Bound to the main looper, so delayed device reports run on the main thread.
     */
    private final Handler mHandler;

    /**
     * The scanner is created once, when the enum is first used, so the SDK application must
     * already be available at that point.
     */
    ThingMatterBleScanManager() {
        this.mThingBleScanner = ThingBleScanner.newInstance(ThingSmartSdk.getApplication());
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    // The discriminator is the lower 12 bits of bytes 1 and 2 (little endian)
    private int getDiscoverDiscriminator(byte[] data) {
        // Example: data[1]=0x34 and data[2]=0xF1 give 0xF134, and masking with 0xFFF leaves 0x134
        // = 308; callers make sure data has at least 3 bytes.
        int discriminator = ((data[1] & 0xff) | (data[2] & 0xff) << 8) & 0xfff;
        return discriminator;
    }

    /**
     * Returns 0 for non-gateway devices, for an unparsable record and for FFF6 data shorter than 7
     * bytes, which means report at once.
     */
    private long getGatewayDelayTime(boolean bleGateway, ScanLeBean bean) {
        if (!bleGateway) {
            return 0L;
        }

        try{
            ScanRecord record = ScanRecord.parseFromBytes(bean.scanRecord);

            if (record == null) {
                return 0L;
            }

            ParcelUuid uuid = ParcelUuid.fromString(CHIP_UUID);
            byte[] data = record.getServiceData(uuid);

            if (data.length < 7) {
                return 0L;
            }
            // flag and msv are little-endian 16-bit values at bytes 3–4 and 5–6.
            int flag = (data[3] & 0xff) | (data[4] & 0xff) << 8;
            int msv = (data[5] & 0xff) | (data[6] & 0xff) << 8;
            // This key is 24 bits wide and unmasked, unlike getDiscoverDiscriminator: bytes 0x00,
            // 0x34, 0xF1 give 0x00F134.
            int discriminator = ((data[1] & 0xff) | (data[2] & 0xff) << 8) | (((data[0] & 0xff) << 16));

            return MatterCacheWrapper.getInstance().getDelayTime(flag,msv,discriminator, ConnectResult.DiscoveryType.BLE);
        }catch (Exception e){
            return 0L;
        }
    }

    @Override
    public void onScanCancel() {
        L.d("ThingMatterBleManager", "onScanCancel");
    }

    @Override
    public void onScanStart() {
        L.d(TAG, "onScanStart");
    }

    @Override
    public void onDeviceFounded(ScanLeBean bean) {
        // Works on a copy, so replacing parseObject below leaves the scanner's own bean untouched.
        ScanLeBean scanLeBean = new ScanLeBean();
        scanLeBean.device = bean.device;
        scanLeBean.parseObject = bean.parseObject;
        scanLeBean.scanRecord = bean.scanRecord;
        scanLeBean.rssi = bean.rssi;
        scanLeBean.address = bean.address;
        scanLeBean.name = bean.name;

        ScanRecord record = ScanRecord.parseFromBytes(scanLeBean.scanRecord);
        if (record == null) {
            L.d(TAG, "scanRecord is empty.");
            return;
        }

        byte[] serviceData = record.getServiceData(ParcelUuid.fromString(CHIP_UUID));
        // Fewer than 3 bytes cannot hold the discriminator bytes 1 and 2; null data is not
        // rejected here but is skipped by the null check that follows.
        if (serviceData != null && serviceData.length < 3) {
            L.d(TAG, "service data too short.");
            return;
        }
        if (serviceData!=null) {
            boolean containBle = false;
            boolean bleActivated = false;
            boolean wifiDevice = false;
            boolean thirdParty = false;

            boolean bleGateway = false;
            MatterDeviceTypeEnum matterDeviceType = MatterDeviceTypeEnum.UN_KNOW;
            int flag = 0;
            int msv = 0;
            int capability = 0;
            boolean isThingMatter = false;

            if(record.getServiceData().containsKey(ParcelUuid.fromString("0000FD50-0000-1000-8000-00805F9B34FB"))){
                byte[] value = record.getServiceData(ParcelUuid.fromString("0000FD50-0000-1000-8000-00805F9B34FB"));

                if (value != null && value.length > 0) {
                    isThingMatter = true;

                    ByteBuffer byteBuffer = ByteBuffer.wrap(value);
                    // Bits of the first byte: bit 0 matter-activated, bit 1 wifi, bit 2 third
                    // party, bit 3 containBle, bit 7 bleActivated; for example flag 0x0A sets wifi
                    // and containBle.
                    flag = byteBuffer.get() & 0xFF;
                    byte bleFlag = (byte) (flag);

                    wifiDevice = (flag >> 1 & 1) > 0;
                    thirdParty = (flag >> 2 & 1) > 0;
                    containBle = (flag >> 3 & 1) > 0;
                    bleActivated = (flag >> 7 & 1) > 0;
                    boolean matterActivated = (bleFlag & 0x01) > 0;

                    // Bit 0 takes precedence over bit 1, and bit 1 over bit 2; if none is set, the
                    // type stays UN_KNOW and bleGateway stays false, so only the third-party case
                    // turns on bleGateway.
                    if (matterActivated) {
                        matterDeviceType = MatterDeviceTypeEnum.THREAD;
                        bleGateway = false;
                    } else if (wifiDevice) {
                        matterDeviceType = MatterDeviceTypeEnum.WIFI;
                        bleGateway = false;
                    }  else if (thirdParty) {
                        matterDeviceType = MatterDeviceTypeEnum.WIFI;
                        bleGateway = true;
                    }

                    // msv and capability are optional second and third bytes; a shorter value
                    // leaves them at 0.
                    if (byteBuffer.hasRemaining()) {
                        msv = byteBuffer.get() & 0XFF;
                    }

                    L.i(TAG, "---- Thing device found ---- containBle " + containBle + ", bleActivated " + bleActivated + ",matterDeviceType : " +matterDeviceType +",bleGateway :" + bleGateway);

                    if (byteBuffer.hasRemaining()) {
                        capability = byteBuffer.get() & 0xFF;
                    }
                }
            }

            // Built even when there is no FD50 data, in which case it carries isThingMatter false,
            // type UN_KNOW and all-zero feature values.
            ThingMatterLeBean parseObject = new ThingMatterLeBean();
            parseObject.setThingMatter(isThingMatter);
            parseObject.setDeviceType(matterDeviceType);
            parseObject.featureInfo.flag = flag;
            parseObject.featureInfo.msv = msv;
            parseObject.featureInfo.capability = capability;

            // Only gateway devices get config bit 1 enabled in featureInfo.
            if (bleGateway) {
                parseObject.featureInfo.setConfigBitEnable(1);
            }
            scanLeBean.parseObject = parseObject;

            byte rendezvous = serviceData[0];
            int discriminator = getDiscoverDiscriminator(serviceData);

            // Only a first byte of 0x00 or 0x01 is reported; any other value is logged and
            // dropped.
            if ((rendezvous == 0x00 || rendezvous == 0x01)) {
                L.d(TAG, "Scan success " + " isThing: " + isThingMatter + ",  type:" + matterDeviceType
                        + ",flag:" + flag + ",bleGateway: " + bleGateway);

                long delayTime = getGatewayDelayTime(bleGateway,scanLeBean);

                // BLE gateway devices may be reported with a delay
                if (delayTime > 0) {
                    // mScanCallback is read when the runnable runs, not when it is posted, so a
                    // stopScan in between suppresses the report.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mScanCallback != null) {
                                L.d(TAG, "scan success callback");
                                mScanCallback.onScanDevice(scanLeBean,discriminator);
                            }
                        }
                    },delayTime);

                    // Returning here keeps a delayed device from also being reported immediately
                    // below.
                    return;
                }

                if (mScanCallback != null) {
                    L.d(TAG, "scan success callback");
                    mScanCallback.onScanDevice(scanLeBean,discriminator);
                }
            } else {
                L.d(TAG, "Scan result not match.");
            }

        }
    }

    @Override
    public void onScanStop() {
        L.d("ThingMatterBleManager", "onScanStop");
        if(mScanCallback!=null) {
            L.i(TAG, "scan stop ");
            // The stop is signalled as status 10001 through onScanStatus, and only if a callback
            // is still set.
            mScanCallback.onScanStatus(10001);
        }
    }

    /**
     * Replaces any earlier callback; the request is stored so stopScan can remove the same request
     * from the scanner.
     */
    public void startScan(long timeoutInMillis, ScanCallback callback) {
        L.d(TAG, "startScan: ");
        mScanRequest = new ScanRequest.Builder()
                .setType(FilterTypeEnum.ADD)
                .setTag("Matter")
                .setDuration(timeoutInMillis)
                .setResponse(this)
                .build();
        this.mScanCallback = callback;
        this.mThingBleScanner.addScanRequest(mScanRequest);
    }

    /**
     * Clearing the callback before removing queued runnables means a runnable already running
     * finds no callback; the request is removed from the scanner last.
     */
    public void stopScan() {
        if (mScanCallback != null) {
            mScanCallback = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mThingBleScanner != null) {
            mThingBleScanner.removeScanRequest(mScanRequest);
        }
    }
}
