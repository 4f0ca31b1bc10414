/*
 * Pairs a device found on the local network. startConfig reads a local key from a JSON schema,
 * starts the LAN service and registers this singleton as device and state listener. onFind takes
 * the first discovered device and adds it with that key when its active value is 4. Once that
 * device reports online, onDevUpdate stores its bean and sends a device-type request.
 * onDevResponse decodes the reply by protocol version and reports success or error, then
 * stopConfig clears the listener and unregisters, so later reports are dropped.
 */
package com.calverex.smart.config;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.hardware.LanCommandCallback;
import com.calverex.sdk.hardware.LanDeviceListener;
import com.calverex.sdk.hardware.LanDeviceManager;
import com.calverex.sdk.hardware.LanDeviceStateListener;
import com.calverex.sdk.hardware.bean.HResponse;
import com.calverex.sdk.hardware.enums.FrameTypeEnum;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.ThingUtil;
import com.calverex.smart.android.device.ThingNetworkApi;
import com.calverex.smart.android.device.ThingNetworkInterface;
import com.calverex.smart.android.device.callback.ApConfigUDPDataCallback;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.hardware.IDeviceHardwareResultListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ThingApDirectlyReduceConfig implements IThingAPDirectlyConfig , LanDeviceListener, LanDeviceStateListener {

    private final static String TAG = "ThingApDirectlyReduceConfig";
    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see a
     * fully built instance.
     */
    private static volatile ThingApDirectlyReduceConfig INSTANCE = null;
    /**
     * Holds the application context weakly so the singleton does not keep it alive.
     */
    private WeakReference<Context> mContext;
    /**
     * Set by startConfig and cleared by stopConfig; null means no run is active, and every
     * reporting path checks it before calling.
     */
    private IDeviceHardwareResultListener mResultListener;
    /**
     * Parsed from the schema; used when adding the discovered device and to decrypt 3.3 responses.
     */
    private String mLocalKey;
    /**
     * Gateway id chosen in onFind; onDevUpdate ignores updates for any other id.
     */
    private String mDeviceId;

    private final AtomicInteger mAPConfigStep = new AtomicInteger();
    private static final int AP_CONFIG_STEP_CANCEL_DEVICE = 3;
    private ApConfigUDPDataCallback mApConfigResultCallback;

    /**
     * Lets the anonymous command callback read the listener current when the error arrives, not
     * when the command was sent.
     */
    public static IDeviceHardwareResultListener getResultListener(ThingApDirectlyReduceConfig config) {
        return config.mResultListener;
    }

    /**
     * Starts the service only if the context still exists, but registers both listeners either way
     * so discovery and state callbacks reach this object.
     */
    private void connectToQueryDeviceInfo() {
        Context context = mContext.get();
        if (context != null) {
            LanDeviceManager.getInstance().startService(context);
        }
        LanDeviceManager.getInstance().addDeviceListener((LanDeviceListener) this);
        LanDeviceManager.getInstance().addStateListener((LanDeviceStateListener) this);
    }

    public static ThingApDirectlyReduceConfig getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (INSTANCE == null) {
            synchronized (ThingApDirectlyReduceConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ThingApDirectlyReduceConfig();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void startConfig(Context context, String schemaInfo, IDeviceHardwareResultListener resultListener) {
        L.i(TAG, "startConfig");
        if (context == null) {
            L.i(TAG, "context is null");
            return;
        }
        if (schemaInfo == null) {
            L.i(TAG, "schema is null");
            return;
        }


        // A schema such as {"localKey":"k"} passes; one without localKey returns before any
        // listener or context is stored.
        JSONObject schemaData = JSON.parseObject(schemaInfo);
        mLocalKey = schemaData.getString("localKey");
        if (mLocalKey == null) {
            L.i(TAG, "schema data's mLocalKey is error");
            return;
        }

        mResultListener = resultListener;
        // Keeps only the application context, so an activity passed in is not held by the
        // singleton.
        mContext = new WeakReference<>(context.getApplicationContext());

        if (mContext.get() == null) {
            L.i(TAG, "context is leak");
            return;
        }
        connectToQueryDeviceInfo();
    }


    @Override
    public void stopConfig() {
        L.i(TAG, "stopConfig");
        // Drops the listener first, so a response arriving during teardown finds none and is not
        // reported.
        mAPConfigStep.set(AP_CONFIG_STEP_CANCEL_DEVICE);
        mResultListener = null;

        if (mApConfigResultCallback != null) {
            ThingNetworkInterface.getInstance().removeApConfigResultCallback(mApConfigResultCallback);
            mApConfigResultCallback = null;
        }

        // Closes the TLS channel and UDP listening, then unregisters from the LAN manager so no
        // further callbacks arrive.
        ThingNetworkInterface.closeTlsChannel();
        ThingNetworkInterface.shutDownUDPListen(6667);
        LanDeviceManager.getInstance().removeDeviceListener((LanDeviceListener) this);
        LanDeviceManager.getInstance().removeStateListener((LanDeviceStateListener) this);
    }

    @Override
    public void onDevResponse(HResponse response) {
        L.i(TAG, "response: " + JSON.toJSONString(response));
        // Only device-type replies are handled; code 0 takes the success path, any other code goes
        // to onActivatorError with an empty message.
        if (response.getType() == FrameTypeEnum.LAN_REQUEST_DEVICE_TYPE.getType()) {
            if (response.getCode() == 0) {
                byte[] resultDataAesObj = null;
                // 3.4 frames arrive already decrypted, 3.3 frames need the local key
                if (ThingUtil.checkHgwVersion(response.getVersion(), HardwareConfig.VERSION_3_4)) {
                    resultDataAesObj = response.getDataBinary();
                } else if (ThingUtil.checkHgwVersion(response.getVersion(), HardwareConfig.VERSION_3_3)) {
                    resultDataAesObj = ThingNetworkApi.parseAesData(response.getDataBinary(), mLocalKey);
                }
                // A version matching neither check, or a null decrypt result, leaves the data null
                // and reports success with an empty string.
                String resultData = "";
                if (resultDataAesObj != null) {
                    resultData = new String(resultDataAesObj);
                }
                onActivatorSuccess(resultData);
            } else {
                onActivatorError(response.getCode(), "");
            }
        }
    }

    /**
     * Reads the listener into a local, reports, then stops; if the run is already stopped the
     * listener is null and a duplicate response does nothing.
     */
    private void onActivatorError(int code, String error) {
        IDeviceHardwareResultListener deviceResultListener = mResultListener;
        if (deviceResultListener != null) {
            deviceResultListener.onError(String.valueOf(code), error);
            stopConfig();
        }
    }

    /**
     * Same pattern as onActivatorError: notify, then stopConfig clears the listener for any later
     * call.
     */
    private void onActivatorSuccess(String result) {
        IDeviceHardwareResultListener deviceResultListener = mResultListener;
        if (deviceResultListener != null) {
            deviceResultListener.onSuccess(result);
            stopConfig();
        }
    }

    @Override
    public void onDevUpdate(HgwBean hgwBean, boolean isOnline) {
        // getGwId() must not be null here. Updates for other devices, and offline updates, do
        // nothing.
        if (hgwBean.getGwId().equals(mDeviceId)) {
            if (isOnline) {
                // Stores the bean in the hardware plugin only when that service exists, but sends
                // the empty device-type request regardless; onDevResponse handles that frame type.
                IThingHardwarePlugin plugin =  PluginManager.service(IThingHardwarePlugin.class);
                if (plugin != null) {
                    L.i(TAG, "put gwId -> " + hgwBean.getGwId());
                    plugin.getHardwareInstance().putHgwBean(hgwBean.getGwId(), hgwBean);
                }

                LanDeviceManager.getInstance().sendCommand(mDeviceId, FrameTypeEnum.LAN_REQUEST_DEVICE_TYPE.getType(), new byte[0], new LanCommandCallback() {
                    @Override
                    public void onError(String code, String error) {

                        L.w(TAG, "local control error "  + code + ":" + error);
                        IDeviceHardwareResultListener deviceResultListener = getResultListener(ThingApDirectlyReduceConfig.this);
                        if (deviceResultListener != null) {
                            deviceResultListener.onError(code, error);
                            ThingApDirectlyReduceConfig.this.stopConfig();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // Only the send succeeded; the result is reported from onDevResponse.
                        L.w(TAG, "local control success");
                    }
                });
            }
        }
    }

    @Override
    public void onFind(List<HgwBean> hgwBeans) {
        if (hgwBeans == null || hgwBeans.isEmpty()) {
            return;
        }

        // only the first discovered device is considered
        for (HgwBean hgwBean : hgwBeans) {
            L.i(TAG, "onFind: " + hgwBean.toString());
            // The loop breaks after the first entry whatever its state, so [active 2, active 4]
            // adds nothing and later devices are never checked.
            if (hgwBean.getActive() == 4) {
                mDeviceId = hgwBean.gwId;
                L.i(TAG, "onFind connect hgwBean: " + hgwBean);
                //connect
                LanDeviceManager.getInstance().addHgw(hgwBean, mLocalKey, 0);
            }
            break;
        }
    }
}
