/*
 * Enum singleton that connects to a scanned BLE device, registers the connection with the chip BLE
 * manager and reports the result to one registered discovery listener. The auto path reads the
 * cached value of a characteristic in the FD50 service and parses a uuid from it. It then asks the
 * cloud model for pair info and writes the returned passcode into the setup payload before
 * reporting success. The plain path reports success as soon as the connection is registered, with
 * an empty UuidInfo. Every report clears the listener, so registerConnectServiceListener must be
 * called before each connect to receive anything. mConnectionId is written on connect and read by
 * releaseConnectResource.
 */
package com.calverex.sdk.matter.discover.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.calverex.sdk.blescan.ScanLeBean;
import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.sdk.matter.api.MatterConnectCallback;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.discover.BluetoothHelper;
import com.calverex.sdk.matter.discover.ble.bean.ThingMatterLeBean;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.sdk.matter.util.uuid.ThingMatterUUIDParser;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.MatterModel;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IDiscoveryServiceListener;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.bean.ThingMatterPairInfoBean;
import com.calverex.smart.sdk.bean.UuidInfo;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public enum BleServiceConnectManager {
    INSTANCE;

    private static final String TAG = "thing_matter ThingMatterConnect";
    /**
     * Zero means no connection has been registered; releaseConnectResource uses this to choose
     * between closing the chip connection and tearing down BluetoothHelper.
     */
    private int mConnectionId = 0;
    /**
     * Single slot shared by all callbacks; each report sets it to null, so only the first outcome
     * per registration reaches the caller.
     */
    private IDiscoveryServiceListener discoveryServiceListener;

    /**
     * device.parseObject must be null or a ThingMatterLeBean, or the cast below throws
     * ClassCastException; setupPayload is changed in place once the passcode arrives.
     */
    public void dealWithAutoScanResult(ScanLeBean device, SetupPayload setupPayload) {

        // Lets only the first resume call run the connect-success work, even if the connect
        // callback resumes more than once.
        AtomicBoolean resumed = new AtomicBoolean(false);
        BluetoothDevice bleDevice = device.device;

        // Passes true as the third argument, where dealWithScanResult passes false for the same
        // call.
        BluetoothHelper.INSTANCE.connect(ThingSmartSdk.getApplication(), bleDevice, true, new MatterConnectCallback() {
            @Override
            public void invokeOnCancellation(BluetoothGatt suspendedCoroutine) {
                // A cancelled connect is reported as CONNECT_DEVICE_FAILED, and the listener is
                // cleared so later callbacks stay silent.
                if (discoveryServiceListener != null) {
                    discoveryServiceListener.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "BluetoothGatt invoke on cancellation");
                    discoveryServiceListener = null;
                }
            }

            @Override
            public void resume(BluetoothGatt suspendedCoroutine) {
                L.i(TAG, "[dealWithAutoScanResult ] Bluetooth device connect success");
                if (!resumed.get()) {
                    resumed.set(true);
                    // Registers the GATT with the chip BLE manager and also stores the returned id
                    // in mConnectionId for releaseConnectResource.
                    int bleConnectionId = getBleConnectionId(suspendedCoroutine);
                    // An id other than 1 is only logged; discovery continues with whatever id was
                    // returned.
                    if (bleConnectionId != 1) {
                        L.w(TAG, "**bleConnectionId** " + bleConnectionId);
                    }
                    CertifiedUtil.logDebug(TAG, "【AutoDiscover active】 BLE connect success");
                    DiscoveryResult.BleDiscoveryResult result = new DiscoveryResult.BleDiscoveryResult(bleConnectionId);

                    UuidInfo uuidInfo = new UuidInfo();
                    // Stays null when the FD50 service or the 0103 characteristic is missing,
                    // which leaves uuidInfo as the empty UuidInfo created above.
                    byte[] char103Value = null;


                    BluetoothGattService service = suspendedCoroutine.getService(UUID.fromString("0000FD50-0000-1000-8000-00805F9B34FB"));
                    if (service != null) {
                        BluetoothGattCharacteristic c103 = service.getCharacteristic(UUID.fromString("00000103-0000-1001-8001-00805f9b07d0"));
                        if (c103 != null) {
                            // getValue returns the locally cached value of the characteristic; no
                            // read request is issued here.
                            char103Value = c103.getValue();
                            if (char103Value != null) {
                                L.i(TAG, "【autoConnect】start read characteristic C3");
                                if (char103Value.length > 0) {
                                    // The bytes are decoded with the platform default charset
                                    // before being parsed.
                                    String c3Str = new String(char103Value);
                                    L.i(TAG, "【autoConnect】c3 value is: " + c3Str);
                                    // A parse failure is logged and swallowed; uuidInfo then keeps
                                    // its empty value and fails the uuid check below.
                                    try {
                                        uuidInfo = ThingMatterUUIDParser.INSTANCE.parseUuidInfo(c3Str);
                                    } catch (Throwable exception) {
                                        L.e(TAG, "parse thing uuid error：", exception);
                                    }
                                }
                            } else {
                                L.e(TAG,"【autoConnect】c3 value is null");
                            }
                        } else {
                            L.e(TAG,"【autoConnect】c3 value is null");
                        }
                    }

                    // When no uuid is found, the passcode cannot be fetched, so the listener gets an error.
                    if (uuidInfo == null || TextUtils.isEmpty(uuidInfo.uuid)) {
                        L.w(TAG,  String.format("Unable to obtain Thing private service information"));
                        // Both a null uuidInfo and an empty uuid end discovery with
                        // FETCH_PASSCODE_FROM_CLOUD_FAILED; no connection-level error is sent.
                        if (discoveryServiceListener != null) {
                            discoveryServiceListener.onError(MatterErrorCode.FETCH_PASSCODE_FROM_CLOUD_FAILED, "Unable to obtain Thing private service information");
                            discoveryServiceListener = null;
                        }
                        return;
                    }

                    // Attached now so the same result object carries the uuid when it is later
                    // reported as connected.
                    result.uuidInfo = uuidInfo;
                    MatterModel matterModel = new MatterModel();
                    Map<String, Object> map = new HashMap<>();
                    map.put("uuid", uuidInfo.uuid);

                    ThingMatterLeBean thingMatterLeBean = (ThingMatterLeBean) device.parseObject;
                    // counter and encryptedStr are added only when a parse object exists and its
                    // type is not THREAD; with a null parse object the request carries the uuid
                    // alone.
                    if (thingMatterLeBean != null &&
                            thingMatterLeBean.getDeviceType() != MatterDeviceTypeEnum.THREAD ) {
                        L.d(TAG, "The sub thread device not use encryptedStr");
                        map.put("counter", uuidInfo.counter);
                        map.put("encryptedStr", uuidInfo.encryptedData);
                    }

                    // The request body is a one-element JSON array, for example
                    // [{"uuid":"…","counter":…,"encryptedStr":"…"}].
                    JSONArray array = new JSONArray();
                    array.add(map);
                    matterModel.getPairInfo(array.toJSONString(), new IThingDataCallback<ThingMatterPairInfoBean>() {
                        @Override
                        public void onSuccess(ThingMatterPairInfoBean thingMatterPairInfoBean) {
                            // An empty passcode is reported as an error, and the status is logged
                            // only if a listener is still registered.
                            if (TextUtils.isEmpty(thingMatterPairInfoBean.passcode)) {
                                if (discoveryServiceListener != null) {
                                    L.w(TAG, String.format("passcode is empty,status: %d .", thingMatterPairInfoBean.status));
                                    discoveryServiceListener.onError(MatterErrorCode.FETCH_PASSCODE_FROM_CLOUD_FAILED, "passcode does not exist");
                                    discoveryServiceListener = null;
                                }

                            } else {
                                // For example, passcode "12345678" becomes setup pin 12345678L; a
                                // non-numeric passcode throws NumberFormatException here, before
                                // the listener is notified.
                                setupPayload.setupPinCode = Long.parseLong(thingMatterPairInfoBean.passcode);
                                if (discoveryServiceListener != null) {
                                    discoveryServiceListener.onServiceConnected(result);
                                    discoveryServiceListener = null;
                                }
                            }
                        }

                        @Override
                        public void onError(String errorCode, String error) {
                            // Cloud failures are forwarded with the model's own error code and
                            // message, not mapped to a MatterErrorCode.
                            if (discoveryServiceListener != null) {
                                discoveryServiceListener.onError(errorCode, error);
                                discoveryServiceListener = null;
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Connect-only path: there is no characteristic read and no cloud fetch, and success is
     * reported right after the connection is registered.
     */
    public void dealWithScanResult(BluetoothDevice bleDevice) {

        AtomicBoolean resumed = new AtomicBoolean(false);
        BluetoothHelper.INSTANCE.connect(ThingSmartSdk.getApplication(), bleDevice, false, new MatterConnectCallback() {
            @Override
            public void invokeOnCancellation(BluetoothGatt suspendedCoroutine) {
                // Same cancellation handling as the auto path: one CONNECT_DEVICE_FAILED report,
                // then the listener is cleared.
                if (discoveryServiceListener != null) {
                    discoveryServiceListener.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "BluetoothGatt invoke on cancellation");
                    discoveryServiceListener = null;
                }
            }

            @Override
            public void resume(BluetoothGatt suspendedCoroutine) {
                L.i(TAG, "[dealWithScanResult ] Bluetooth device connect success");

                if (!resumed.get()) {
                    resumed.set(true);
                    int bleConnectionId = getBleConnectionId(suspendedCoroutine);
                    if (bleConnectionId != 1) {
                        L.w(TAG, "**bleConnectionId** " + bleConnectionId);
                    }
                    CertifiedUtil.logDebug(TAG, "BLE connect success");
                    DiscoveryResult.BleDiscoveryResult result = new DiscoveryResult.BleDiscoveryResult(bleConnectionId);
                    // The uuidInfo is a fresh empty UuidInfo, so the listener gets no uuid or
                    // passcode from this path.
                    result.uuidInfo = new UuidInfo();

                    if (discoveryServiceListener != null) {
                        discoveryServiceListener.onServiceConnected(result);
                        discoveryServiceListener = null;
                    }
                }
            }
        });

    }

    /**
     * The assignment inside the return both records the id for later release and hands it back to
     * the caller.
     */
    private int getBleConnectionId(BluetoothGatt bluetoothGatt) {
        return mConnectionId = ChipDeviceControllerManager.getInstance().initPlatform(ThingSmartSdk.getApplication()).getBLEManager().addConnection(bluetoothGatt);
    }

    private int getConnection() {
        return mConnectionId;
    }

    /**
     * Replaces any earlier listener without notifying it.
     */
    public void registerConnectServiceListener(IDiscoveryServiceListener discoveryServiceListener) {
        this.discoveryServiceListener = discoveryServiceListener;
    }

    /**
     * Exactly one teardown runs: the recorded chip connection is closed if there is one; otherwise
     * BluetoothHelper is destroyed.
     */
    public void releaseConnectResource() {
        int connection = getConnection();
        if (connection != 0) {
            L.i(TAG, "releaseConnectResource: connectionId" + connection);
            ChipDeviceControllerManager.getInstance().initPlatform(ThingSmartSdk.getApplication()).getBLEManager().onCloseConnection(connection);
        } else {
            BluetoothHelper.INSTANCE.onDestroy();
        }

    }
}
