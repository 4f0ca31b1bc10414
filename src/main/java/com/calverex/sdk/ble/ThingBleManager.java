/*
 * Holds one BLE link per device id and routes everything through it. connectBleDevice creates and
 * connects links, onStatus tracks their connects and disconnects, the publish methods encode and
 * send, and per-link Receivers decode what comes back. A device whose cached parent is a connected
 * gateway is reached through that gateway's DirectConnectControl before any direct link is tried.
 * The shared maps are concurrent and the listener lists are copy-on-write. File uploads run as a
 * chain of chunk sends, each started from the previous chunk's success callback, and are cancelled
 * by swapping the device's token in uploads.
 */
package com.calverex.sdk.ble;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.ble.core.BleProtocolInit;
import com.calverex.sdk.ble.core.bean.BLEDpBean;
import com.calverex.sdk.ble.core.bean.BLEDpResponseBean;
import com.calverex.sdk.ble.core.bean.DpRule;
import com.calverex.sdk.ble.core.bean.DpsCombine;
import com.calverex.sdk.ble.core.business.ModuleBusiness;
import com.calverex.sdk.ble.core.manager.DirectConnectControl;
import com.calverex.sdk.ble.core.manager.DpsParseHelper;
import com.calverex.sdk.ble.core.protocol.api.ActionResponse;
import com.calverex.sdk.bluetooth.DataReceiveListener;
import com.calverex.sdk.bluetooth.DeviceDpReporter;
import com.calverex.sdk.bluetooth.ThingBleProtocol;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.analysis.ConnectStatusManager;
import com.calverex.smart.android.ble.IThingBleManager;
import com.calverex.smart.android.ble.api.BleConnectStatusListener;
import com.calverex.smart.android.ble.api.DataChannelListener;
import com.calverex.smart.android.ble.api.DataCustomChannelSpeedListener;
import com.calverex.smart.android.ble.api.DeviceDataBean;
import com.calverex.smart.android.ble.api.OnBleDataTransferListener;
import com.calverex.smart.android.ble.api.OnBleRespListener;
import com.calverex.smart.android.ble.api.OnBleSendChannelListener;
import com.calverex.smart.android.ble.builder.BleConnectBuilder;
import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reaches the cached devices over BLE, one ThingBleProtocol link per device (its cached MAC).
 * Data points go out as command 0x0002 and come back as 0x8001, each a list of
 * [dpId][type][length:2][value] as DpsParseHelper encodes them; raw data goes out as 0x001B (or the
 * caller's command) and comes back as 0x801B. A connected device with sub-devices in the cache is a
 * gateway: DirectConnectControl carries its sub-devices' data points and online state. A link's own
 * online change is posted on the SDK's event bus as a DeviceOnlineStatusEventModel from 1 (BLE). The data
 * channel sends a file as 0x0012 commands of up to 512 bytes, each led by its two-byte index.
 */
public class ThingBleManager implements IThingBleManager {
    /**
     * Every outgoing data-point payload begins with this command as two big-endian bytes, 0x00
     * 0x02, ahead of the encoded data points.
     */
    static final int CMD_DP_PUBLISH = 0x0002;
    static final int CMD_DP_REPORT = 0x8001;
    static final int CMD_TRANSFER = 0x001B;
    static final int CMD_TRANSFER_REPORT = 0x801B;
    /**
     * Error code for sends to a device with no connected link; publishTransparentData with an
     * explicit command reports -1 instead.
     */
    static final String ERROR_OFFLINE = "BLE_OFFLINE";
    static final int CMD_DATA_CHANNEL = 0x0012;
    /**
     * Chunk size for data-channel uploads, counted before the two-byte index header.
     */
    static final int DATA_CHUNK = 512;
    /** The data channel's code for an upload stopped by the app. */
    static final int DATA_CHANNEL_STOPPED = 0x3E94;

    /**
     * Main-thread handler shared with every DirectConnectControl and DeviceDpReporter this class
     * creates.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps a device id to its link. The entry exists from connectBleDevice until the link reports
     * DISCONNECTED, whether or not the link is connected at the moment.
     */
    private final Map<String, ThingBleProtocol> links = new ConcurrentHashMap<>();
    /**
     * Maps a gateway's device id to its control. It is added on CONNECTED only when the cache
     * lists sub-devices for that id, and removed on DISCONNECTED.
     */
    private final Map<String, DirectConnectControl> gateways = new ConcurrentHashMap<>();
    /**
     * One connect-status listener per device; registering again replaces it.
     */
    private final Map<String, BleConnectStatusListener> statusListeners = new ConcurrentHashMap<>();
    /**
     * Raw-data listeners per device, with several allowed; a list is created on first registration
     * and stays in the map even when emptied.
     */
    private final Map<String, List<OnBleDataTransferListener>> transferListeners = new ConcurrentHashMap<>();
    /**
     * Listeners that get every raw response from every device.
     */
    private final List<OnBleRespListener> respListeners = new CopyOnWriteArrayList<>();
    /**
     * Per-device upload token: each upload stores a fresh Object, and a chunk continues only while
     * its token is still the stored one. A stop or a newer upload therefore ends the older chain.
     */
    private final Map<String, Object> uploads = new ConcurrentHashMap<>();

    @Override
    public void connectBleDevice(List<BleConnectBuilder> builders) {
        for (BleConnectBuilder builder : builders) {
            DeviceBean device = ModuleBusiness.getDeviceBean(builder.devId);
            // Unknown devices and devices that already have a link, connected or still connecting,
            // are skipped, so a repeated call does not open a second link.
            if (device == null || links.containsKey(device.getDevId())) {
                continue;
            }
            ThingBleProtocol link = new ThingBleProtocol(BleProtocolInit.getInstance().getContext(), device.getDevId(),
                    device.getMac(), this::onStatus);
            // The link is stored before connect so that onStatus, called back with the device id,
            // can find it.
            links.put(device.getDevId(), link);
            // Each link gets two receivers, one for data-point reports and one for raw-data
            // reports, both registered before connecting.
            link.addDataReceiveListener(new Receiver(link.getDevId(), CMD_DP_REPORT));
            link.addDataReceiveListener(new Receiver(link.getDevId(), CMD_TRANSFER_REPORT));
            link.connect();
        }
    }

    private void onStatus(String devId, String status) {
        ThingBleProtocol link = links.get(devId);
        // A connect counts only while the link is still in the map. A device with cached
        // sub-devices gets a fresh gateway control, which replaces any earlier one, and is asked
        // for its sub-devices' state at once.
        if (ThingBleProtocol.CONNECTED.equals(status) && link != null) {
            ConnectStatusManager.INSTANCE.reportConnectStatus(devId, CommunicationEnum.BLE.getType());
            IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
            if (!devices.getDevListCacheManager().getSubDevList(devId).isEmpty()) {
                DirectConnectControl control = new DirectConnectControl(link, devId, handler);
                gateways.put(devId, control);
                control.querySubDeviceState(null);
            }
        } else if (ThingBleProtocol.DISCONNECTED.equals(status)) {
            // Removing the link lets a later connectBleDevice create a new one; the gateway's
            // control is dropped and told that its sub-devices went offline.
            links.remove(devId);
            DirectConnectControl control = gateways.remove(devId);
            if (control != null) {
                control.notifyDeviceDisOnlineChange();
            }
        }
        // Any status other than CONNECTED is reported here as offline.
        DirectConnectControl.notifyDeviceOnlineChange(devId, ThingBleProtocol.CONNECTED.equals(status));
        // The app's listener hears every status, after the bookkeeping above.
        BleConnectStatusListener listener = statusListeners.get(devId);
        if (listener != null) {
            listener.onConnectStatusChanged(devId, status);
        }
    }

    /**
     * Only a connected link counts; a link still connecting, or a null id, gives null, which
     * callers treat as offline.
     */
    private ThingBleProtocol link(String devId) {
        ThingBleProtocol link = devId == null ? null : links.get(devId);
        return link != null && link.isConnected() ? link : null;
    }

    /**
     * A sub-device is reachable through its parent only when the parent's own link is connected
     * and a control exists for it, meaning the parent connected while it had sub-devices in the
     * cache.
     */
    private DirectConnectControl gatewayOf(String devId) {
        DeviceBean device = ModuleBusiness.getDeviceBean(devId);
        String parent = device == null ? null : device.getParentDevId();
        return parent == null || link(parent) == null ? null : gateways.get(parent);
    }

    @Override
    public boolean isBleLocalOnline(String devId) {
        DirectConnectControl gateway = gatewayOf(devId);
        // Online if directly connected, or if the connected gateway reports this sub-device
        // online.
        return link(devId) != null || (gateway != null && gateway.isSubDevOnline(devId));
    }

    @Override
    public void publishDps(String devId, String dps, IResultCallback callback) {
        // Gateway routing comes first, so a sub-device whose gateway is connected is never
        // addressed directly, even if it also has a link.
        DirectConnectControl gateway = gatewayOf(devId);
        if (gateway != null) {
            gateway.publishDpsObject(devId, dps, callback);
            return;
        }
        ThingBleProtocol link = link(devId);
        if (link == null) {
            callback.onError(ERROR_OFFLINE, devId + " is not connected over BLE");
            return;
        }
        // Each JSON key is a dp id looked up in the schema. Ids missing from the schema are
        // skipped, so a payload of only unknown ids still sends the two header bytes.
        Map<String, SchemaBean> schema = ModuleBusiness.getDeviceBean(devId).getSchemaMap();
        JSONObject values = JSON.parseObject(dps);
        List<DpRule> rules = new ArrayList<>();
        for (String id : values.keySet()) {
            SchemaBean bean = schema == null ? null : schema.get(id);
            if (bean == null) {
                continue;
            }
            DpRule rule = new DpRule();
            // Schema keys are read as decimal dp ids; for example, "20" becomes 20.
            rule.dpId = Integer.parseInt(id);
            rule.dpValue = values.get(id);
            rule.type = bean.type;
            rule.schemaType = bean.schemaType;
            JSONObject property = JSON.parseObject(bean.property);
            // When the schema's property JSON holds a range array, its strings become the rule's
            // enumRange; otherwise enumRange is null.
            rule.enumRange = property == null || property.getJSONArray("range") == null ? null
                    : property.getJSONArray("range").toJavaList(String.class);
            rules.add(rule);
        }
        DpsCombine combine = DpsParseHelper.parse(rules);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps only the low 8 bits of each int, so these two calls
        // write the high and then the low byte.
        out.write(CMD_DP_PUBLISH >> 8);
        out.write(CMD_DP_PUBLISH);
        // Each data point is written as id, type, a 2-byte big-endian length, then the value. For
        // example, a one-byte value 01 for dp 20 with type 1 gives 14 01 00 01 01.
        for (int i = 0; i < combine.dpIdList.size(); i++) {
            byte[] value = combine.valueList.get(i).getData();
            out.write(combine.dpIdList.get(i));
            out.write(combine.dpTypeList.get(i));
            out.write(value.length >> 8);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        link.send(CMD_DP_PUBLISH, out.toByteArray(), answer(callback));
    }

    /**
     * Adapts link send results to IResultCallback, turning the int error code into a string; a
     * null callback is tolerated.
     */
    private static ActionResponse<Boolean> answer(IResultCallback callback) {
        return new ActionResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(String.valueOf(errorCode), errorMessage);
                }
            }
        };
    }

    @Override
    public void registerDeviceConnectStatus(String devId, BleConnectStatusListener listener) {
        // ConcurrentHashMap rejects a null listener with a NullPointerException.
        statusListeners.put(devId, listener);
    }

    @Override
    public void unregisterDevcieConnectStatus(String devId) {
        statusListeners.remove(devId);
    }

    @Override
    public void publishTransferData(String devId, byte[] data, IResultCallback callback) {
        ThingBleProtocol link = link(devId);
        if (link == null) {
            callback.onError(ERROR_OFFLINE, devId + " is not connected over BLE");
            return;
        }
        // Raw data goes out under the fixed transfer command, unlike publishTransparentData with
        // an explicit command.
        link.send(CMD_TRANSFER, data, answer(callback));
    }

    @Override
    public void registerTransferListener(String devId, OnBleDataTransferListener listener) {
        // computeIfAbsent creates the list atomically, so concurrent first registrations share one
        // list.
        transferListeners.computeIfAbsent(devId, id -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void unregisterTransferListener(String devId, OnBleDataTransferListener listener) {
        List<OnBleDataTransferListener> listeners = transferListeners.get(devId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void publishTransparentData(int cmd, String devId, byte[] data, OnBleSendChannelListener listener) {
        ThingBleProtocol link = link(devId);
        if (link == null) {
            // Failures found before any send report code -1.
            listener.onFailure(-1, devId + " is not connected over BLE");
            return;
        }
        link.send(cmd, data, new ActionResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean sent) {
                listener.onSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                listener.onFailure(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void publishTransparentData(String devId, byte[] data, boolean wait, IThingResultCallback<?> callback) {
        // Delegates to publishTransferData, and success passes a null result.
        publishTransferData(devId, data, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                callback.onError(code, error);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }
        });
    }

    @Override
    public void registerBleRespListener(OnBleRespListener listener) {
        // Each added listener, duplicates included, receives every raw response from every device.
        respListeners.add(listener);
    }

    @Override
    public void postDataChannel(Map<String, Object> args, DataChannelListener listener) {
        // A missing devId becomes the string "null" through String.valueOf.
        String devId = String.valueOf(args.get("devId"));
        // Stop only clears the token; the running chain sees the mismatch at its next chunk and
        // reports DATA_CHANNEL_STOPPED to its own listener.
        if ("stop".equals(args.get("command"))) {
            uploads.remove(devId);
            return;
        }
        ThingBleProtocol link = link(devId);
        byte[] file;
        try {
            // The whole file is read into memory before the link check, so an unreadable path is
            // reported even for an offline device.
            file = Files.readAllBytes(new File(String.valueOf(args.get("filePath"))).toPath());
        } catch (IOException e) {
            if (listener != null) {
                listener.onFail(-1, "can't read " + args.get("filePath"));
            }
            return;
        }
        if (link == null) {
            if (listener != null) {
                listener.onFail(-1, devId + " is not connected over BLE");
            }
            return;
        }
        // A fresh token replaces any earlier upload's token for this device, which stops that
        // older chain at its next chunk.
        Object upload = new Object();
        uploads.put(devId, upload);
        // The start time is kept for every later speed report.
        sendChunk(link, devId, upload, file, 0, System.currentTimeMillis(), args, listener);
    }

    private void sendChunk(ThingBleProtocol link, String devId, Object upload, byte[] file, int index, long start,
                           Map<String, Object> args, DataChannelListener listener) {
        // Compares identity against this upload's own token; after a stop or a newer upload, this
        // chain fails with DATA_CHANNEL_STOPPED.
        if (uploads.get(devId) != upload) {
            if (listener != null) {
                listener.onFail(DATA_CHANNEL_STOPPED, "stopped");
            }
            return;
        }
        // The chunk index selects the byte range. For a 1300-byte file, index 0 covers 0..512,
        // index 1 covers 512..1024, and index 2 covers 1024..1300, a 276-byte slice.
        int from = index * DATA_CHUNK;
        int to = Math.min(file.length, from + DATA_CHUNK);
        byte[] payload = new byte[2 + to - from];
        // The index is written first as its low 16 bits, big-endian.
        payload[0] = (byte) (index >> 8);
        payload[1] = (byte) index;
        System.arraycopy(file, from, payload, 2, to - from);
        link.send(CMD_DATA_CHANNEL, payload, new ActionResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean sent) {
                // Speed and progress go only to listeners that implement the speed interface.
                DataCustomChannelSpeedListener speed = listener instanceof DataCustomChannelSpeedListener
                        ? (DataCustomChannelSpeedListener) listener : null;
                if (speed != null) {
                    // Speed is the bytes sent so far per second since the upload began, and the
                    // max keeps a zero elapsed time from dividing by zero. For example, 1024 bytes
                    // after 500 ms gives 2048.
                    speed.onSpeed((int) (to * 1000L / Math.max(1, System.currentTimeMillis() - start)));
                    // Progress is the percent of bytes sent, and an empty file reports 100. For
                    // example, 1024 of 1300 gives 78.
                    speed.onProgress(file.length == 0 ? 100 : (int) (to * 100L / file.length));
                }
                // The next chunk is sent from this success callback, so chunks go strictly one
                // after another.
                if (to < file.length) {
                    sendChunk(link, devId, upload, file, index + 1, start, args, listener);
                    return;
                }
                // The two-argument remove clears the token only if it still belongs to this
                // upload, leaving a newer upload untouched.
                uploads.remove(devId, upload);
                // The result is a copy of the caller's args plus the file size, such as size 1300.
                Map<String, Object> done = new HashMap<>(args);
                done.put("size", file.length);
                if (speed != null) {
                    speed.onDataFinish(done);
                }
                if (listener != null) {
                    listener.onSuccess(JSON.toJSONString(done));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed chunk ends the upload without a retry and frees the device's token if
                // it is still this one.
                uploads.remove(devId, upload);
                if (listener != null) {
                    listener.onFail(errorCode, errorMessage);
                }
            }
        });
    }

    /** Hears one command of one device: data-point reports, or raw data. */
    private final class Receiver implements DataReceiveListener {
        private final String devId;
        private final int cmd;
        /**
         * Each receiver has its own reporter, bound to its device and enabled from the start.
         */
        private final DeviceDpReporter reporter = new DeviceDpReporter(handler);

        Receiver(String devId, int cmd) {
            this.devId = devId;
            this.cmd = cmd;
            reporter.setDevId(devId);
            reporter.setEnabled(true);
        }

        @Override
        public int getReceiveCmd() {
            return cmd;
        }

        @Override
        public int getSubCmd() {
            return 0;
        }

        @Override
        public boolean onReceiveComplete(int subCmd, byte[] data) {
            // Data-point reports are decoded back into the same id, type, length and value records
            // that publishDps writes.
            if (cmd == CMD_DP_REPORT) {
                List<BLEDpBean> dps = new ArrayList<>();
                // Records are parsed while a 4-byte header fits; trailing bytes shorter than a
                // header are dropped.
                for (int i = 0; i + 4 <= data.length; ) {
                    BLEDpBean dp = new BLEDpBean();
                    dp.id = data[i] & 0xFF;
                    dp.type = data[i + 1] & 0xFF;
                    // The declared length is capped at what remains, so a truncated last record
                    // keeps only its available bytes; a length of 5 with 3 bytes left reads 3.
                    dp.len = Math.min((data[i + 2] & 0xFF) << 8 | (data[i + 3] & 0xFF), data.length - i - 4);
                    dp.data = new byte[dp.len];
                    System.arraycopy(data, i + 4, dp.data, 0, dp.len);
                    dps.add(dp);
                    i += 4 + dp.len;
                }
                BLEDpResponseBean response = new BLEDpResponseBean();
                response.dpList = dps;
                reporter.reportDps(0, 0, 0, response, false);
                return true;
            }
            // Raw data is passed on with the sub-command prepended as two big-endian bytes.
            byte[] value = new byte[data.length + 2];
            value[0] = (byte) (subCmd >> 8);
            value[1] = (byte) subCmd;
            System.arraycopy(data, 0, value, 2, data.length);
            List<OnBleDataTransferListener> listeners = transferListeners.get(devId);
            // A device with no registered transfer listeners iterates an empty list.
            for (OnBleDataTransferListener listener : listeners == null ? new ArrayList<OnBleDataTransferListener>() : listeners) {
                listener.onReceive(value);
            }
            DeviceDataBean bean = new DeviceDataBean();
            bean.setParentCmd(cmd);
            bean.sub_cmd = subCmd;
            bean.setData(value);
            // Every global response listener then gets the same bytes, tagged with the parent
            // command and the sub-command.
            for (OnBleRespListener listener : respListeners) {
                listener.onResponse(devId, bean);
            }
            // Both branches report the data as handled.
            return true;
        }

        @Override
        public boolean onReceiveError(int errorCode, String errorMessage) {
            // Receive errors are reported as not handled.
            return false;
        }
    }
}
