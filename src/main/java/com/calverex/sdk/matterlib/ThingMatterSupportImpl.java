/*
 * Singleton that routes Matter device connection and commissioning through a registered
 * IMatterBridge and runs request/response exchanges with BLE devices. connectDevice wraps the
 * caller's callback so it can track whether app commissioning was requested and notify the
 * registered connection listeners. sendCommissioningComplete and sendCommissioningError report
 * back through the bridge only while that request is outstanding. The two Thread queries publish
 * an empty transfer and then call startBleTransfer. That method registers a frame listener, waits
 * for a reply frame with a given header and delivers one payload or one error, with a main-thread
 * timeout. All transfer state lives in shared fields, so only one transfer is tracked at a time.
 * connectAndWait uses the same handler, so starting either one cancels the other's pending
 * timeout.
 */
package com.calverex.sdk.matterlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.activator.IMatterBridge;
import com.calverex.sdk.matter.activator.IMatterSupport;
import com.calverex.sdk.matter.api.IMatterSupportCallback;
import com.calverex.sdk.matter.bean.CommissionInfo;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.smart.android.ble.IThingBleManager;
import com.calverex.smart.android.ble.api.OnBleDataTransferListener;
import com.calverex.smart.android.ble.builder.BleConnectBuilder;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThingMatterSupportImpl implements IMatterSupport {
    public static final String TAG = "ThingMatterSupport";

    public static final ThingMatterSupportImpl INSTANCE = new ThingMatterSupportImpl();

    public static ThingMatterSupportImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Set only by onRequestAppCommission and cleared on fail, finish or either sendCommissioning
     * method; it decides whether the bridge is told the commissioning outcome.
     */
    public boolean waitingCommissioning = false;

    /**
     * Each registered listener gets at most one outcome: notifyFail, notifyFinish and both
     * sendCommissioning methods clear the list.
     */
    public final List<DeviceConnectionListener> listeners = new ArrayList<>();

    /**
     * Publishes an empty transfer, then waits up to 5000 ms for a reply frame whose first byte is
     * 10; a non-empty payload becomes the returned string.
     */
    @Override
    public void attachThreadDeviceToMatter(String devId, IThingDataCallback<String> cb) {
        IThingBleManager bleManager = ThingMatterSupportImpl.getInstance().getBleManager();

        // The offline case reports the plain code "error" rather than a Matter error code.
        if (bleManager == null || !bleManager.isBleLocalOnline(devId)) {
            if (cb != null) {
                cb.onError("error", "device ble is not online");
            }
            return;
        }
        bleManager.publishTransferData(devId, new byte[]{}, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                if (cb != null) {
                    cb.onError(MatterErrorCode.THREAD_ATTACH_TO_MATTER_FAIL, error);
                }
            }

            @Override
            public void onSuccess() {
                ThingMatterSupportImpl.getInstance().startBleTransfer(
                        new BleResponseCallback() {
                            @Override
                            public void onResponse(byte[] value) {
                                L.i(TAG, "onResponse: value " + MatterCommonUtil.bytesToHex(value));
                                if (value.length > 0) {
                                    // Bytes are decoded with the platform default charset.
                                    String deviceID = new String(value);
                                    if (cb != null) {
                                        cb.onSuccess(deviceID);
                                    }
                                } else {
                                    if (cb != null) {
                                        cb.onError(MatterErrorCode.THREAD_ATTACH_TO_MATTER_FAIL, "receive empty");
                                    }
                                }
                            }

                            @Override
                            public void onError2(String error) {
                                if (cb != null) {
                                    cb.onError(MatterErrorCode.THREAD_ATTACH_TO_MATTER_FAIL, error);
                                }
                            }
                        },
                        devId,
                        10,
                        5000
                );
            }
        });
    }

    /**
     * Same exchange as attachThreadDeviceToMatter, but the reply frame's first byte must be 9 and
     * the payload is read as a flag.
     */
    @Override
    public void isThreadDeviceCanAttachedToMatter(String devId, final IThingDataCallback<Boolean> cb) {
        IThingBleManager bleManager = ThingMatterSupportImpl.getInstance().getBleManager();
        if (bleManager == null || !bleManager.isBleLocalOnline(devId)) {
            if (cb != null) {
                cb.onError("error", "device ble is not online");
            }
            return;
        }

        bleManager.publishTransferData(devId, new byte[]{}, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                if (cb != null) {
                    cb.onError(MatterErrorCode.THREAD_CAN_JOIN_MATTER_QUERY_FAIL, error);
                }
            }

            @Override
            public void onSuccess() {
                ThingMatterSupportImpl.getInstance().startBleTransfer(
                        new BleResponseCallback() {
                            @Override
                            public void onResponse(byte[] value) {
                                L.i(TAG, "onResponse: value " + MatterCommonUtil.bytesToHex(value));
                                // Only the first payload byte counts: {0x01} gives true, while
                                // {0x00} or {0x02} gives false. An empty payload also gives false
                                // and is reported as success, not as an error.
                                boolean isCanAttached = (value.length) > 0 ? (value[0] & 0xFF) == 1 : false;
                                if (cb != null) {
                                    cb.onSuccess(isCanAttached);
                                }
                            }

                            @Override
                            public void onError2(String error) {
                                if (cb != null) {
                                    cb.onError(MatterErrorCode.THREAD_CAN_JOIN_MATTER_QUERY_FAIL, error);
                                }
                            }
                        },
                        devId,
                        9,
                        5000
                );
            }
        });
    }

    public void sendCommissioningComplete(String deviceId) {

        L.d(TAG, "sendCommissioningComplete id :" + deviceId + ", isWaitingCommissioning : " + waitingCommissioning);

        // The bridge is told only when a commissioning request is outstanding and a bridge is
        // registered; otherwise the call just resets state.
        if (waitingCommissioning && bridge != null) {

            bridge.sendCommissioningComplete(deviceId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    L.i(TAG, "onError() called with: code = [" + code + "], error = [" + error + "]");
                }

                @Override
                public void onSuccess() {
                    L.d(TAG, "onSuccess: ");
                }
            });
        }

        // State is reset and the listeners are dropped without being notified, whether or not the
        // bridge was called.
        waitingCommissioning = false;
        listeners.clear();
    }

    public void sendCommissioningError(String error) {
        L.d(TAG, "sendCommissioningError:  isWaitingCommissioning: " + waitingCommissioning + ",code: " + error);

        if (waitingCommissioning && bridge != null) {

            bridge.sendCommissioningError(error, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    L.i(TAG, "onError() called with: code = [" + code + "], error = [" + error + "]");
                }

                @Override
                public void onSuccess() {
                    L.d(TAG, "onSuccess: ");
                }
            });
        }

        waitingCommissioning = false;
        listeners.clear();
    }

    public final IThingBleManager getBleManager() {
        // If the BLE plugin service is absent, this returns null, and every caller checks for
        // that.
        IThingBlePlugin service = PluginManager.service(IThingBlePlugin.class);
        IThingBleManager bleManager = null;
        if (service != null) {
            bleManager = service.getThingBleManager();
        }
        return bleManager;
    }


    public final void notifyFail(String code, String reason) {
        L.d(TAG, "matterSupportFail() called with: code = [" + code + "], msg = [" + reason + "]");
        // The loop runs over a copy, so a listener that adds or removes listeners during its
        // callback does not disturb the iteration.
        List<DeviceConnectionListener> copyListeners = new ArrayList<>(listeners);
        for (DeviceConnectionListener l : copyListeners) {
            l.onDeviceFailed(code, reason);
        }
        listeners.clear();
    }

    public final void notifyFinish() {
        L.d(TAG, "matterSupportFinish: ");
        List<DeviceConnectionListener> copyListeners = new ArrayList<>(listeners);
        for (DeviceConnectionListener l : copyListeners) {
            l.onConnectionsFinished();
        }
        listeners.clear();
    }

    @Override
    public void unregisterMatterSupportBridge() {
        bridge = null;
    }

    public boolean isBridgeRegistered() {
        return bridge != null;
    }

    public IMatterBridge bridge;

    @Override
    public void registerMatterSupportBridge(IMatterBridge bridge) {
        this.bridge = bridge;
    }

    public void addListener(DeviceConnectionListener l) {
        // A null listener is ignored, and so is one already present by equals.
        if (l == null || listeners.contains(l)) {
            return;
        }
        listeners.add(l);
    }

    public void removeListener(DeviceConnectionListener l) {
        if (l == null) {
            return;
        }
        listeners.remove(l);
    }

    /**
     * If no bridge is registered, nothing happens and callback is never called; otherwise callback
     * must not be null, since it is called without a check.
     */
    public void connectDevice(Context context, ConnectDeviceBuilder connectDeviceBuilder, IMatterSupportCallback callback) {
        if (bridge != null) {
            // Reset before a new connection so a stale commissioning request is not carried over.
            waitingCommissioning = false;
            bridge.connectDevice(context, connectDeviceBuilder, new IMatterSupportCallback() {
                @Override
                public void onFail(String code, String reason) {
                    waitingCommissioning = false;
                    notifyFail(code, reason);
                    // Listeners are notified before the caller's callback.
                    callback.onFail(code, reason);
                }

                @Override
                public void onFinish() {
                    waitingCommissioning = false;
                    notifyFinish();
                    callback.onFinish();
                }

                @Override
                public void onRequestAppCommission(CommissionInfo commissionInfo) {
                    // Listeners are not notified here; the flag lets a later
                    // sendCommissioningComplete or sendCommissioningError reach the bridge.
                    waitingCommissioning = true;
                    callback.onRequestAppCommission(commissionInfo);
                }
            });
        }
    }

    public interface BleResponseCallback {
        void onResponse(byte[] value);

        void onError2(String error);
    }

    /**
     * Non-null while a transfer is outstanding; it is cleared after its first response or error,
     * so later frames or timeouts reach no one.
     */
    public BleResponseCallback pendingCallback;
    public final OnBleDataTransferListener transferListener;
    public String deviceId;
    public int expectedHeader;
    /**
     * Main-thread handler for both transfer timeouts and connectAndWait timeouts; each
     * removeCallbacksAndMessages(null) clears both kinds.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    {
        // Built once per instance, so the same listener object is both registered and
        // unregistered.
        transferListener = new OnBleDataTransferListener() {
            @Override
            public void onReceive(byte[] value) {
                // Frames shorter than 2 bytes are ignored, and the transfer stays pending until
                // the timeout.
                if (value.length < 2) return;

                // frame layout: [header][payload length][payload...]
                try {
                    int cmd = value[0] & 0xFF;
                    // Frames with another header are ignored too and leave the transfer pending.
                    if (cmd != expectedHeader) return;

                    int len = value[1] & 0xFF;
                    // Example: {0x0A, 0x03, a, b, c} gives payload {a, b, c}. {0x0A, 0x05, a, b}
                    // declares 5 bytes but has only 2, so an empty payload is delivered, which
                    // attach reports as "receive empty" and the query reports as false. A length
                    // byte of 0 also gives an empty payload.
                    if (len <= 0 || len > value.length - 2) {
                        onBleResponse(new byte[0]);
                        return;
                    }

                    byte[] payload = new byte[len];
                    System.arraycopy(value, 2, payload, 0, len);
                    onBleResponse(payload);
                } catch (Throwable ignored) {
                }
            }
        };
    }

    /**
     * callback must not be null. timeoutMs is passed straight to postDelayed, so 0 or a negative
     * value makes the timeout run almost at once.
     */
    public void startBleTransfer(BleResponseCallback callback, String devId, int header, long timeoutMs) {
        IThingBleManager thingBleManager = getBleManager();
        // Offline is reported at once, and no transfer state changes.
        if (thingBleManager == null || !thingBleManager.isBleLocalOnline(devId)) {
            callback.onError2("device is offline");
            return;
        }
        // A transfer still pending is ended first: its caller gets an error and its listener is
        // unregistered.
        if (pendingCallback != null) onBleError("another transfer started");
        this.pendingCallback = callback;
        this.deviceId = devId;
        this.expectedHeader = header;
        // Any earlier transfer was already unregistered by onBleError above, using the old
        // deviceId, because the fields are overwritten only after that call.
        thingBleManager.registerTransferListener(devId, transferListener);
        // This also cancels a pending connectAndWait timeout, so that wait then completes only if
        // the device reports CONNECTED.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBleError("timeout");
            }
        }, timeoutMs);
    }

    /**
     * Delivers once, then cancels the timeout and unregisters the frame listener for the current
     * deviceId.
     */
    public final void onBleResponse(byte[] value) {
        if (pendingCallback != null) {
            pendingCallback.onResponse(value);
            pendingCallback = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (getBleManager()!=null && !TextUtils.isEmpty(deviceId)) getBleManager().unregisterTransferListener(deviceId, transferListener);
    }

    /**
     * Same cleanup as onBleResponse, but reports an error message to the pending callback.
     */
    public final void onBleError(String error) {
        if (pendingCallback != null) {
            pendingCallback.onError2(error);
            pendingCallback = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (getBleManager()!=null && !TextUtils.isEmpty(deviceId)) getBleManager().unregisterTransferListener(deviceId, transferListener);
    }


    /**
     * Requests a forced direct BLE connection, then listens for status changes. The callback gets
     * true when this device reports "CONNECTED" and false if timeoutMillis passes first.
     */
    public void connectAndWait(String deviceId, long timeoutMillis, ValueCallback<Boolean> callback) {
        IThingBleManager manager = ThingMatterSupportImpl.getInstance().getBleManager();
        if (null == manager) {
            // Without a BLE manager, the answer is false at once, with no connection attempt and
            // no timeout.
            callback.accept(false);
            return;
        }
        manager.connectBleDevice(Collections.singletonList(new BleConnectBuilder()
                .setDevId(deviceId)
                .setLevel(BleConnectBuilder.Level.FORCE)
                .setDirectConnect(true)));

        manager.registerDeviceConnectStatus(
                deviceId,
                (id, status) -> {
                    // Status changes for other ids, and any status other than "CONNECTED", are
                    // ignored, so a disconnect does not end the wait early.
                    if (TextUtils.equals(status, "CONNECTED") && TextUtils.equals(deviceId, id)) {
                        completeConnectWait(deviceId, callback, true);
                    }
                }
        );

        // Clears any pending BLE transfer timeout as well, so that transfer then ends only on a
        // reply frame.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(
                () -> {
                    completeConnectWait(deviceId, callback, false);
                },
                timeoutMillis);
    }


    public final void completeConnectWait(String devId, ValueCallback<Boolean> callback, boolean have) {
        // The timeout is removed first so it cannot deliver a second answer after a connection
        // succeeded.
        handler.removeCallbacksAndMessages(null);

        if (null != callback) {
            callback.accept(have);
        }
        IThingBleManager manager = ThingMatterSupportImpl.getInstance().getBleManager();
        if (null == manager) {
            return;
        }
        // Unregistering stops later status changes from calling the callback again.
        manager.unregisterDevcieConnectStatus(devId);
    }


}
