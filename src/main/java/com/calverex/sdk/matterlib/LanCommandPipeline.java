/*
 * Sends Matter command payloads to a device over the local network through the hardware plugin,
 * and passes replies back to the caller. sendRequest resolves the gateway entry and cached local
 * key for the communication node, builds an extended-stream control frame and sends it. After a
 * successful send, it registers this object with the command monitor under the reply key. Replies
 * that arrive through this object's onSuccess or onError are forwarded to the inherited
 * pendingCallback. Availability is decided by isDeviceActive from the activation state of the
 * gateway entry.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.presenter.pipeline.ThingMatterCommandMonitor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.device.utils.SandRMap;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.confusebean.SandO;
import com.calverex.smart.interior.enums.ActiveEnum;
import com.calverex.smart.interior.enums.FrameTypeEnum;
import com.calverex.smart.interior.hardware.ThingLocalNormalControlBean;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

public class LanCommandPipeline extends MatterPipeline2 implements IThingDataCallback<String> {

    /**
     * Set by the field initializer after the superclass constructor has run, so it starts as that
     * devId; only sub-devices get a different value in the constructor.
     */
    public String communicationNode = devId;

    public LanCommandPipeline(String devId) {
        super(devId);
        // Sub-devices are addressed through their communication node
        if (ModuleBusiness.INSTANCE.isSubDevice(this.devId)) {
            DeviceRespBean respBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);
            // When the cached response bean or its communication info is missing, the node stays
            // equal to devId.
            if (respBean != null && respBean.getCommunication() != null) {
                communicationNode = respBean.getCommunication().getCommunicationNode();
            }
        }

    }

    @Override
    public int getPipelineType() {
        // Type and name both mark this pipeline as the LAN channel.
        return CommunicationEnum.LAN.getType();
    }

    @Override
    public String getPipelineName() {
        return CommunicationEnum.LAN.name();
    }

    @Override
    public void sendRequest(final String name, final JSONObject data, IThingDataCallback<String> callback) {

        IThingHardwarePlugin hardwarePlugin = PluginManager.service(IThingHardwarePlugin.class);
        if (hardwarePlugin != null) {
            // The hardware plugin holds the local gateway table; with no entry for the node, the
            // device has no local connection and the request fails as offline.
            HgwBean hgwBean = hardwarePlugin.getHardwareInstance().getDevId(communicationNode);
            if (hgwBean == null) {
                L.e("matter ThingPipeline", "hgwbean == null");
                if (callback != null) {
                    callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device is not local online");
                }
                return;
            }
            // The cached response bean supplies the local key set on the control bean, so without
            // it no frame can be built.
            DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(communicationNode);
            if (deviceRespBean == null) {
                L.e("matter ThingPipeline", "deviceRespBean == null");
                if (callback != null) {
                    callback.onError(MatterErrorCode.ERROR_CODE_SEND_COMMAND_FAILED, "The device " + communicationNode + " is not in cache.");
                }
                return;
            }
            String localKey = deviceRespBean.getLocalKey();
            JSONObject ndata = data;


            // Thread network parameter requests send only a reqType field, e.g.
            // {"reqType":"thread_network_params_req"}, instead of the caller's payload.
            if (TextUtils.equals("thread_network_params_req", name)) {
                ndata = new JSONObject();
                ndata.put("reqType", name);
            }

            ThingLocalNormalControlBean thingLocalNormalControlBean = new ThingLocalNormalControlBean();
            // The protocol version comes from the gateway entry, and the frame is sent as the LAN
            // extended-stream type.
            thingLocalNormalControlBean.setDevId(communicationNode)
                    .setData(ndata)
                    .setLpv(hgwBean.getVersion())
                    .setLocalKey(localKey)
                    .setFrameTypeEnum(FrameTypeEnum.FRM_LAN_EXT_STREAM.getType());

            hardwarePlugin.getHardwareInstance().normalControl(thingLocalNormalControlBean, new IResultCallback() {

                @Override
                public void onError(String code, String error) {
                    L.e("matter ThingPipeline", String.format("sendCommand fail by lan code: %s, error: %s", code, error));

                    if (callback != null) {
                        // Appends a "#" to the message, so "timeout" reaches the caller as
                        // "timeout#".
                        callback.onError(code, error + "" + "#");
                    }
                }

                @Override
                public void onSuccess() {
                    L.d("matter ThingPipeline", "sendCommand success by lan");
                    String seq;
                    // The sequence number is read from the caller's original data, not the
                    // rewritten payload, so data needs a data object with seq even for thread
                    // requests.
                    seq = data.getJSONObject("data").getString("seq");
                    String cKey = seq;
                    // Replies to thread parameter requests are matched by device id rather than by
                    // seq.
                    if (TextUtils.equals("thread_network_params_req", name)) {
                        cKey = devId;
                    }
                    // Registration happens only after the send succeeded, so a failed send never
                    // leaves a listener behind.
                    ThingMatterCommandMonitor.INSTANCE.registerCommandListener(cKey, LanCommandPipeline.this);
                }

            });

        }
    }


    @Override
    public boolean isAvailable() {
        // Checks devId, not communicationNode; isDeviceActive resolves the gateway entry through
        // the device bean's communication id.
        return isDeviceActive(devId);
    }

    public static boolean isDeviceActive(String devId) {
        IThingHardwarePlugin hardwarePlugin = PluginManager.service(IThingHardwarePlugin.class);
        HgwBean hgwBean = null;
        if (hardwarePlugin != null) {
            DeviceBean deviceBean = ModuleBusiness.INSTANCE.getDeviceBean(devId);
            if (deviceBean != null) {
                hgwBean = hardwarePlugin.getHardwareInstance().getDevId(deviceBean.getCommunicationId());
            }
        }
        // Returns false when the plugin, the device bean or the gateway entry is missing;
        // otherwise the device is active if the entry is ACTIVED or LOCAL_ACTIVED.
        return hgwBean != null && (ActiveEnum.ACTIVED.getType() == hgwBean.getActive() || ActiveEnum.LOCAL_ACTIVED.getType() == hgwBean.getActive());
    }

    public final SandO acquireSandCounter() {
        // Gets or creates the SandO kept for devId in the shared SandRMap, then calls SAdd on it
        // before each return.
        SandO sandO = SandRMap.getInstance().get(devId);
        if (sandO == null) {
            sandO = new SandO();
            SandRMap.getInstance().put(devId, sandO);
        }

        sandO.SAdd();
        return sandO;
    }

    @Override
    public void onSuccess(String s) {
        // Reply from the command monitor path; it is dropped when no pending callback is set.
        IThingDataCallback<String> resultCallback = this.pendingCallback;
        if (resultCallback != null) {
            resultCallback.onSuccess(s);
        }
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        IThingDataCallback<String> resultCallback = this.pendingCallback;
        if (resultCallback != null) {
            resultCallback.onError(errorCode, errorMsg);
        }
    }
}
