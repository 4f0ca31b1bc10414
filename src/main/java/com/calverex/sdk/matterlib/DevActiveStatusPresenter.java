/*
 * Watches the cloud for the device tied to an activation token and reports the outcome to an
 * IThingDevActivatorListener. start runs startSearch, which gets a token checker from the
 * activator plugin, turns on Matter activation, starts its search and posts a main-looper timeout
 * message. When the checker reports the device online, onDevOnline fetches its DeviceBean, with
 * one retry, for onActiveSuccess, then cancels the timeout and stops the search. A timeout or a
 * non-empty error list reaches listener.onError instead, and onDestroy drops the timeout and
 * destroys the checker.
 */
package com.calverex.sdk.matterlib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.config.bean.ConfigErrorRespBean;
import com.calverex.smart.android.mvp.presenter.BasePresenter;
import com.calverex.smart.interior.api.IThingDeviceActivatorPlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.config.ICheckDevAcitveStatusByToken;
import com.calverex.smart.interior.config.ICheckDevActiveStatusByTokenListener;
import com.calverex.smart.interior.device.bean.GwDevResp;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IThingActivator;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingDevActivatorListener;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.List;

public class DevActiveStatusPresenter extends BasePresenter implements IThingActivator, ICheckDevActiveStatusByTokenListener {
    public static final String TAG = "CheckDevActiveStatusImpl";

    /**
     * Token passed to the checker; a null or empty value makes startSearch do nothing.
     */
    public String token;
    /**
     * Delay in milliseconds before the timeout message fires; for example 60000 reports "time out"
     * one minute after the search starts unless the device comes online first.
     */
    public long timeoutMs;
    /**
     * Created anew on each successful startSearch; stays null when the token is empty or the
     * activator plugin is absent, which stop and onDestroy allow for.
     */
    public ICheckDevAcitveStatusByToken checker;
    public IThingDevActivatorListener listener;

    public IThingDevicePlugin devicePlugin;
    /**
     * The only message code the timeout handler acts on; other codes pass through untouched.
     */
    public static final int MSG_TIMEOUT = 1;

    public DevActiveStatusPresenter(String token, long timeoutMs, IThingDevActivatorListener listener) {
        devicePlugin = PluginManager.service(IThingDevicePlugin.class);

        this.token = token;
        this.timeoutMs = timeoutMs;
        this.listener = listener;
    }

    /**
     * Runs on the main looper, so the timeout stops the checker and reports
     * THING_DEVICE_ACTIVE_TO_CLOUD_FAILED on the UI thread. Returning false lets the Handler also
     * run its own handleMessage.
     */
    public Handler timeoutHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MSG_TIMEOUT) {
            stop();

            if (listener != null) {
                listener.onError(MatterErrorCode.THING_DEVICE_ACTIVE_TO_CLOUD_FAILED, "time out");
            }
        }
        return false;
    });

    /**
     * No callback and no timeout happen when the token is empty or the plugin is missing, so the
     * listener hears nothing in those cases.
     */
    public final void startSearch() {
        L.i(TAG, "begin search token is: " + token);
        if (!TextUtils.isEmpty(token)) {
            IThingDeviceActivatorPlugin mActivatorPlugin = PluginManager.service(IThingDeviceActivatorPlugin.class);
            if (mActivatorPlugin != null) {
                checker = mActivatorPlugin.newCheckDevAcitveStatusByToken(ThingBaseSdk.getApplication(),
                        token, this);
                // Matter activation is switched on before the search starts, so the first result
                // already uses it.
                checker.activeMatterDev(true);
                checker.startSearch();
                // The timeout is armed only after the search has started, so it never fires for a
                // search that was not begun.
                timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMs);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the message keeps a destroyed presenter from stopping the checker and reporting
        // "time out" later.
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(MSG_TIMEOUT);
        }

        if (checker != null) {
            checker.onDestroy();
        }
    }

    @Override
    public void onDevOnline(GwDevResp gwDevResp) {
        L.d(TAG, "onDevOnline, id: " + gwDevResp.getGwId());

        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            // queryDev answers asynchronously; the first failure sends the same query once more,
            // and only a second failure becomes COMMON_ERROR with the error code in the message.
            devicePlugin.getThingSmartDeviceInstance().queryDev(gwDevResp.getGwId(), new IThingDataCallback<DeviceBean>() {
                @Override
                public void onSuccess(DeviceBean deviceBean) {
                    if (listener != null) {
                        listener.onActiveSuccess(deviceBean);
                    }
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    L.w(TAG, String.format("Matter device query fail_1,errorCode: %s error: %s", errorCode, errorMsg));
                    devicePlugin.getThingSmartDeviceInstance().queryDev(gwDevResp.getGwId(), new IThingDataCallback<DeviceBean>() {
                        @Override
                        public void onSuccess(DeviceBean deviceBean) {
                            if (listener != null) {
                                listener.onActiveSuccess(deviceBean);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            L.w(TAG, String.format("Matter device query fail_2,errorCode: %s error: %s", errorCode, errorMsg));
                            if (listener != null) {
                                listener.onError(MatterErrorCode.COMMON_ERROR, "query device detail fail, msg: " + errorCode);
                            }
                        }
                    });
                }
            });
        }
        // Stops searching right after the query is sent, before its result arrives; the pending
        // timeout message is removed here so it cannot report 3006 once the device is online.
        timeoutHandler.removeMessages(MSG_TIMEOUT);
        stop();
    }

    @Override
    public void onFind(List<GwDevResp> list) {
    }

    @Override
    public void onFindErrorList(List<ConfigErrorRespBean> list) {
        L.w(TAG, "onFindErrorList");

        if (listener != null) {
            // A null or empty list reports nothing; otherwise the whole list is sent as the JSON
            // error message. The search and timeout stay as they are.
            if (list!=null&&list.size()>0) {
                listener.onError(MatterErrorCode.THING_DEVICE_ACTIVE_TO_CLOUD_FAILED, JSON.toJSONString(list));
            }
        }
    }

    @Override
    public void start() {
        startSearch();
    }

    @Override
    public void stop() {
        if (checker != null) {
            checker.stopSearch();
        }
    }
}
