/*
 * Decides whether a sub-device's gateway can perform the firmware upgrade directly, and reports
 * true or false through OtaCheckListener. check() stores the device and listener, then sends a
 * subdevCommType query to the gateway over MQTT; the answer arrives later as a GwOtaTypeEventBean
 * on the SDK event bus. A matching event with type 1 reports true. Any other type, a missing
 * gateway, a missing MQTT channel, a send error or twenty seconds of silence reports false.
 * Because the enum is a singleton, the listener, gateway id and device are shared state that each
 * check() call overwrites.
 */
package com.calverex.sdk.device.presnter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.DeviceLogger;
import com.calverex.sdk.device.bean.GwOtaTypeEventBean;
import com.calverex.sdk.device.event.GwOtaTypeEvent;
import com.calverex.smart.android.mqtt.IThingMqttChannel;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.Objects;

public enum ThingGwOTACheck implements GwOtaTypeEvent {
    INSTANCE;

    private static final String TAG = "ThingGwOTACheck";

    /**
     * Twenty seconds, counted from a successful MQTT send, before the check gives up and reports
     * false.
     */
    private static final long QUERY_TIMEOUT = 20 * 1000L;
    private static final int HANDLER_QUERY_TIMEOUT = 1;

    private OtaCheckListener mCheckListener;

    private String mGatewayId;
    private DeviceBean mDeviceBean;

    /**
     * Runs on the main looper, so the timeout result is delivered on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == HANDLER_QUERY_TIMEOUT) {
                DeviceLogger.e(TAG, "query gw ota type timeout");
                onPlanB();
            }
        }
    };

    /**
     * The enum constructor runs once for INSTANCE, so the event bus registration happens on first
     * use; onDestroy undoes it.
     */
    ThingGwOTACheck() {
        ThingBaseSdk.getEventBus().register(this);
    }

    public void onDestroy() {
        ThingBaseSdk.getEventBus().unregister(this);
    }

    private DeviceBean getDeviceBean(String devId) {
        DeviceBean deviceBean = null;
        if(TextUtils.isEmpty(devId)) {
            return deviceBean;
        }
        IThingDevicePlugin iThingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if(iThingDevicePlugin == null) {
            return deviceBean;
        }
        deviceBean = iThingDevicePlugin.getDevListCacheManager().getDev(devId);
        return deviceBean;
    }

    private IThingMqttChannel getMqttChannel() {
        IThingMqttChannel iThingMqttChannel = null;
        IThingDevicePlugin iThingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if(iThingDevicePlugin != null) {
            iThingMqttChannel = iThingDevicePlugin.getMqttChannelInstance();
        }
        return iThingMqttChannel;
    }

    /**
     * Reads mDeviceBean, so this is valid only after check() has stored a device; the gateway is
     * asked about that device's node id.
     */
    private HashMap<String, Object> getQueryGwContent() {
        HashMap<String, Object> content = new HashMap<>();
        content.put("reqType", "subdevCommType");
        HashMap<String, String> data = new HashMap<>();
        data.put("cid", mDeviceBean.getNodeId());
        content.put("data", data);
        return content;
    }

    private void gwDirectOta() {
        DeviceLogger.i(TAG, "gwDirectOta ...");
        if(mCheckListener != null) {
            mCheckListener.onCheckResult(true);
        }
    }

    private void onPlanB() {
        DeviceLogger.i(TAG, "onPlanB start ");
        if(mCheckListener != null) {
            mCheckListener.onCheckResult(false);
        }
    }

    private void queryGwOtaType(String gwId) {
        DeviceBean gwBean = getDeviceBean(gwId);
        if(gwBean == null) {
            DeviceLogger.e(TAG, "queryGwOtaType no gateway id = " + gwId);
            onPlanB();
            return;
        }
        IThingMqttChannel iThingMqttChannel = getMqttChannel();
        if(iThingMqttChannel == null) {
            DeviceLogger.e(TAG, "queryGwOtaType mqtt channel error, gateway id = " + gwId);
            onPlanB();
            return;
        }
        // Clears any pending timeout from an earlier query so that an old timer cannot end this
        // one.
        mHandler.removeMessages(HANDLER_QUERY_TIMEOUT);
        iThingMqttChannel.sendDeviceMqttMessage(gwId, getQueryGwContent(), 64, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                DeviceLogger.e(TAG, "queryGwOtaType mqtt onError = " + errorCode);
                onPlanB();
            }

            @Override
            public void onSuccess() {
                // The timer starts only once the send succeeds; a send error reports false at once
                // instead.
                mHandler.sendEmptyMessageDelayed(HANDLER_QUERY_TIMEOUT, QUERY_TIMEOUT);
            }
        });
    }

    public void check(DeviceBean deviceBean, OtaCheckListener l) {
        DeviceLogger.i(TAG, "Check if the gateway supports.");
        mCheckListener = l;
        mDeviceBean = deviceBean;
        // The gateway is the device's communication id, and events from any other gateway are
        // ignored later.
        mGatewayId = mDeviceBean.getCommunicationId();
        queryGwOtaType(mGatewayId);
    }

    @Override
    public void onEventMainThread(GwOtaTypeEventBean eventBean) {
        DeviceLogger.i(TAG, "onEvent GwOtaTypeEventBean = " + JSON.toJSONString(eventBean));
        // Both the gateway id and the node id must match the current check, otherwise the event
        // belongs to another query.
        if(!Objects.equals(mGatewayId, eventBean.getGatewayId())) {
            return;
        }
        String nodeId = mDeviceBean.getNodeId();
        if(!Objects.equals(eventBean.getCid(), nodeId)) {
            return;
        }
        mHandler.removeMessages(HANDLER_QUERY_TIMEOUT);
        // Type 1 leads to gwDirectOta, which reports true; every other value goes to onPlanB,
        // which reports false.
        if(Integer.valueOf(eventBean.getType()).equals(1)) {
            gwDirectOta();
        } else {
            onPlanB();
        }
    }

    public interface OtaCheckListener {
        void onCheckResult(boolean supportDirectUpgrade);
    }
}
