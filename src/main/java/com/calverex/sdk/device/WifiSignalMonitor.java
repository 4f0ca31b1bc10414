/*
 * Checks one device's Wi-Fi signal over MQTT and reports either the value or an error to a
 * listener once. checkSignal stores the listener, registers this object once with the device cache
 * for incoming protocol messages, and sends the request. onResult and the timeout both end in
 * answer, which clears the listener, so only the first outcome is delivered.
 */
package com.calverex.sdk.device;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.IDeviceMqttProtocolListener;
import com.calverex.smart.interior.device.confusebean.MQ_CommDataReceived;
import com.calverex.smart.interior.mqtt.MqttErrorCode;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.WifiSignalListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks one device for its Wi-Fi signal: a protocol-64 message {"reqType": "wifiSignal"}, answered
 * by the device with {"devId", "reqType": "wifiSignal", "data": {"signal"}}. No answer within 10 s
 * is an error.
 */
public class WifiSignalMonitor implements IDeviceMqttProtocolListener<MQ_CommDataReceived> {

    static final int PROTOCOL = 64;
    static final String REQ_TYPE = "wifiSignal";
    static final String ERROR_TIMEOUT = "TIMEOUT";
    private static final long TIMEOUT_MS = 10_000L;

    private final String devId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The timeout is posted on a main-thread handler, so the timeout answer runs on the main
     * thread.
     */
    private final Runnable timeout = () -> answer(null, ERROR_TIMEOUT, "no wifi signal answer");
    private WifiSignalListener listener;
    private boolean registered;

    public WifiSignalMonitor(String devId) {
        this.devId = devId;
    }

    public void checkSignal(WifiSignalListener wifiSignalListener) {
        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
        // Without the device plug-in or a cached device, the listener fails at once and nothing is
        // sent.
        if (plugin == null || plugin.getDevListCacheManager().getDevRespBean(devId) == null) {
            wifiSignalListener.onError(MqttErrorCode.DEV_PUBLISH_ERROR, "no device " + devId);
            return;
        }
        // A second call made before an answer replaces the stored listener, so only the newer one
        // hears the result.
        listener = wifiSignalListener;
        if (!registered) {
            plugin.getThingSmartDeviceInstance().registerDeviceMqttListener(MQ_CommDataReceived.class, this);
            registered = true;
        }
        Map<String, Object> request = new HashMap<>();
        request.put("reqType", REQ_TYPE);
        plugin.getMqttChannelInstance().sendDeviceMqttMessage(devId, request, PROTOCOL, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                answer(null, code, error);
            }

            @Override
            public void onSuccess() {
                // The 10 s wait starts only once the send has succeeded. A failed send answers at
                // once with its own code.
                handler.postDelayed(timeout, TIMEOUT_MS);
            }
        });
    }

    @Override
    public void onResult(MQ_CommDataReceived received) {
        // Ignores messages for other protocols or devices, and answers whose reqType differs or
        // that lack a data object.
        if (received.getProtocol() != PROTOCOL || !devId.equals(received.getDevId())) {
            return;
        }
        JSONObject message = JSON.parseObject(received.getData());
        JSONObject data = message.getJSONObject("data");
        if (REQ_TYPE.equals(message.getString("reqType")) && data != null) {
            answer(data.getString("signal"), null, null);
        }
    }

    private void answer(String signal, String code, String error) {
        // removeCallbacks drops any pending timeout, so the timer cannot fire after a real answer.
        handler.removeCallbacks(timeout);
        WifiSignalListener current = listener;
        listener = null;
        if (current == null) {
            return;
        }
        if (code == null) {
            current.onSignalValueFind(signal);
        } else {
            current.onError(code, error);
        }
    }
}
