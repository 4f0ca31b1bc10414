/*
 * Routes asynchronous Matter command replies to one-shot callbacks keyed by request sequence
 * number. The single enum instance subscribes at creation to the MQTT retain channel and to LAN
 * hardware responses of the extended-stream frame type. Callers register a callback under a seq,
 * and whichever path first delivers a reply carrying that seq calls onSuccess with JSON text and
 * unregisters it. Both paths share one concurrent seq-to-callbacks map.
 */
package com.calverex.sdk.matter.presenter.pipeline;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matterlib.MatterCommandListenerRegistry;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.mqtt.IThingMqttRetainChannelListener;
import com.calverex.smart.android.mqtt.MqttMessageBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.IDeviceHardwareResponseListener;
import com.calverex.smart.interior.enums.FrameTypeEnum;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingDeviceListManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public enum ThingMatterCommandMonitor implements MatterCommandListenerRegistry,
        IThingMqttRetainChannelListener, IDeviceHardwareResponseListener {
    INSTANCE;

    private static final String TAG = "ThingMatterCommandMonitor";

    /**
     * Maps each seq to its pending callbacks. The lists are copy-on-write, so a loop over one sees
     * a snapshot and may unregister entries while iterating. Emptied lists stay in the map and are
     * reused by a later registration of the same seq.
     */
    private final Map<String, List<IThingDataCallback<String>>> mObserverMap = new ConcurrentHashMap<>();


    /**
     * Runs once, on first access to INSTANCE. If the device plugin or the device list manager is
     * unavailable then, that channel is never subscribed, so both should exist before the monitor
     * is first used.
     */
    ThingMatterCommandMonitor() {
        // 注册监听
        IThingDevicePlugin service = PluginManager.service(IThingDevicePlugin.class);
        if (service != null) {
            service.getMqttChannelInstance().registerMqttRetainChannelListener(this);
        }
        IThingDeviceListManager instance = ModuleBusiness.INSTANCE.getThingDeviceInstance();
        if (instance != null) {
            instance.registerDeviceHardwareResponseListener(FrameTypeEnum.FRM_LAN_EXT_STREAM.getType(), this);
        }
    }

    /**
     * 处理协议号 65 的 MQTT 消息，按 seq 通知并移除对应监听
     */
    @Override
    public void onMessageReceived(MqttMessageBean messageBean) {
        // Only protocol 65 carries these replies. The seq sits two levels down, as in
        // {"data":{"reqType":"x","data":{"seq":"7"}}}, and callbacks receive the middle object
        // rather than the whole message.
        if (messageBean.getProtocol() == 65) {
            L.d(TAG, "onMessageReceived: " + messageBean.getData());
            JSONObject matterDataParent = messageBean.getData().getJSONObject("data");
            if (matterDataParent != null) {
                JSONObject matterData = matterDataParent.getJSONObject("data");
                L.d(TAG, "reqType: " + matterDataParent.getString("reqType"));
                if (matterData != null) {
                    // notify
                    String reqSeq = matterData.getString("seq");
                    if (!TextUtils.isEmpty(reqSeq)) {
                        List<IThingDataCallback<String>> iThingMatterDataCallbacks = mObserverMap.get(reqSeq);
                        if (null != iThingMatterDataCallbacks && iThingMatterDataCallbacks.size() > 0) {
                            // Each callback is told once and then removed, so a registration is
                            // answered by a single reply.
                            for (IThingDataCallback<String> iThingMatterCommandListener : iThingMatterDataCallbacks) {
                                iThingMatterCommandListener.onSuccess(matterDataParent.toJSONString());
                                unRegisterCommandListener(reqSeq, iThingMatterCommandListener);
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public void registerCommandListener(String reqSeq, IThingDataCallback<String> listener) {
        if (TextUtils.isEmpty(reqSeq) || listener == null) {
            L.e(TAG, "registerCommandListener devId and IThingDataCallback can not be null");
            return;
        }
        L.i(TAG, "registerCommandListener() called:" + "seq=" +reqSeq + ", listener=" + listener);
        List<IThingDataCallback<String>> callbacks = mObserverMap.get(reqSeq);
        if (null != callbacks) {
            // A listener already under this seq (by equals) is not added twice, so it is notified
            // only once per reply.
            if (!callbacks.contains(listener)) {
                callbacks.add(listener);
            }
            return;
        }
        callbacks = new CopyOnWriteArrayList<IThingDataCallback<String>>();
        callbacks.add(listener);
        mObserverMap.put(reqSeq, callbacks);
    }

    @Override
    public void unRegisterCommandListener(String reqSeq, IThingDataCallback<String> listener) {
        if (TextUtils.isEmpty(reqSeq) || listener == null) {
            L.e(TAG, "unRegisterCommandListener devId and IThingDataCallback can not be null");
            return;
        }
        L.i(TAG, "unRegisterCommandListener() called:" + "devId=" + reqSeq + ", listener=" + listener);
        List<IThingDataCallback<String>> iThingDataCallbacks = mObserverMap.get(reqSeq);
        if (null != iThingDataCallbacks) {
            iThingDataCallbacks.remove(listener);
        }
    }

    /**
     * 局域网 rpc 响应
     */
    @Override
    public void onResponse(String callId, int type, boolean success, byte[] buf) {
        // The outer catch logs any failure, including a null buf, so exceptions here never reach
        // the caller of onResponse.
        try {
            if (buf.length == 0) {
                L.w(TAG, "LAN response data is empty3, devId=" + callId);
                return;
            }
            // Decoded with the platform default charset, which on Android is UTF-8.
            String data = new String(buf);
            L.d(TAG, "LAN response: " + data);
            JSONObject jsonObject = null;
            // Non-JSON payloads are logged and ignored rather than treated as errors.
            try {
                jsonObject = JSON.parseObject(data);
            }catch (Exception e){
                L.d(TAG, "LAN response not a json: " + e.getMessage());
                return;
            }

            // Unlike the MQTT path, the seq is one level down, as in
            // {"reqType":"x","data":{"seq":"7"}}, and callbacks receive the whole top-level
            // object.
            JSONObject response = jsonObject.getJSONObject("data");
            if (response == null) {
                L.w(TAG, "LAN response data is empty2, devId=" + callId);
                return;
            }
            // With no pending callbacks there is nothing to match, so handling stops before the
            // seq is read.
            if (mObserverMap == null || mObserverMap.size() <= 0) {
                return;
            }
            // 按 seq 匹配
            String reqSeq = response.getString("seq");
            if (TextUtils.isEmpty(reqSeq)) {
                L.w(TAG, "LAN response seq is empty1, devId=" + callId);

                String reqType = jsonObject.getString("reqType");

                // 这里做特殊处理：无 seq 的 thread 网络参数响应按 callId 匹配
                if (!TextUtils.isEmpty(reqType) && TextUtils.equals(reqType, "thread_network_params_rsp")) {
                    // A Thread network parameter reply without a seq is matched by callId instead,
                    // so its callback must be registered under the call id. The added command and
                    // success fields go into the nested data object, which is part of the JSON
                    // handed to the callback.
                    reqSeq = callId;
                    response.put("command",  "thread_dataset");
                    response.put("success", true);
                } else {
                        L.w(TAG, "LAN response thread_network_params_rsp is empty, devId=" + callId);
                    return;
                }

            }
            List<IThingDataCallback<String>> iThingMatterDataCallbacks = mObserverMap.get(reqSeq);

            if (null != iThingMatterDataCallbacks && iThingMatterDataCallbacks.size() > 0) {
                for (IThingDataCallback<String> iThingMatterCommandListener : iThingMatterDataCallbacks) {
                    iThingMatterCommandListener.onSuccess(jsonObject.toJSONString());
                    unRegisterCommandListener(reqSeq, iThingMatterCommandListener);
                }
            }
        } catch (Exception e) {
            L.e(TAG, " hardware response error", e);
        }

    }


}
