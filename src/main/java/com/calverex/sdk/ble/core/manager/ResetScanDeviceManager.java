/*
 * Enum singleton that checks whether a scanned device can be reset and forwards the actual reset
 * to BleWifiResetHelper. checkBleWifiDeviceReset hex-encodes the packet's raw pid, asks
 * ResetKeyBusiness for a reset key with the short chain, and turns the reply into a
 * CheckResultBean with a business code, or into an onError call when the request fails.
 */
package com.calverex.sdk.ble.core.manager;

import android.text.TextUtils;

import com.calverex.sdk.ble.core.connect.bean.ResetKeyBean;
import com.calverex.sdk.bluetooth.BleWifiResetHelper;
import com.calverex.sdk.bluetooth.ResetKeyBusiness;
import com.calverex.smart.android.ble.api.CheckResultBean;
import com.calverex.smart.android.ble.bean.CheckDeviceSetting;
import com.calverex.smart.android.ble.bean.ResetBleSetting;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

public enum ResetScanDeviceManager {

    INSTANCE;

    private static final String TAG = "ResetScanDeviceManager";

    /**
     * Formats each byte as two uppercase hex digits, treating it as unsigned, so {0x1A, (byte)
     * 0xF0} yields 1AF0; null or empty input yields an empty string.
     */
    private String byteToString(byte[] pid) {
        StringBuilder pidSB = new StringBuilder();
        if (null != pid && pid.length > 0) {
            for (int i = 0; i < pid.length; i++) {
                String pidTem = String.format("%02X", pid[i]);
                pidSB.append(pidTem);
            }
        }
        return pidSB.toString();
    }


    public void checkBleWifiDeviceReset(CheckDeviceSetting checkDeviceSetting, IThingResultCallback<CheckResultBean> resultCallback) {
        byte[] pid = checkDeviceSetting.getPacket().getPidRaw();
        // An absent pid is sent as an empty string rather than null.
        String pids = "";
        if (null != pid) {
            pids = byteToString(pid);
        }
        new ResetKeyBusiness().requestResetKey(checkDeviceSetting.getShortChain(), pids, new Business.ResultListener<ResetKeyBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ResetKeyBean authKeyBean, String s) {
                L.i(TAG, "getBleAuthKey16 onFailure() called with: businessResponse = [" + businessResponse.getErrorCode() + "], s = [" + businessResponse.getErrorMsg() + "]");
                if (resultCallback != null) {
                    // The fixed code 207231 goes in the first argument and the server's error code
                    // in the second; the ResetKeyBean passed to onFailure is ignored.
                    resultCallback.onError(String.valueOf(207231), businessResponse.getErrorCode());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ResetKeyBean authKeyBean, String s2) {
                L.i(TAG, "getBleAuthKey16 onSuccess() called");
                // With no callback the reply is only logged, since there is nobody to report to.
                if(resultCallback == null) return;
                CheckResultBean checkResultBean = new CheckResultBean();
                if (TextUtils.equals(authKeyBean.getErrorCode(),"DEVICE_ALREADY_BIND") || TextUtils.equals(authKeyBean.getErrorCode(),"GUEST_NOT_SUPPORT_STRONG_BIND")){
                    // device is already bound and cannot be reset here
                    checkResultBean.setBusinessCode(207228);
                }else {
                    // 207229: bound, 207230: not bound
                    checkResultBean.setBusinessCode(authKeyBean.isBindStatus()?
                            207229 :
                            207230);
                    // The key and random value are copied only in this branch, so the refused-bind
                    // result above carries neither.
                    checkResultBean.setEncryptedKey(authKeyBean.resetKey);
                    checkResultBean.setRandom(authKeyBean.random);
                }
                resultCallback.onSuccess(checkResultBean);
            }

        });
    }


    /**
     * Creates a fresh BleWifiResetHelper for every call and passes both arguments to it unchanged;
     * no state is kept on the singleton between calls.
     */
    public void startResetBleWifiDevice(ResetBleSetting resetBleSetting, IResultCallback resultCallback){

        new BleWifiResetHelper().startReset(resetBleSetting,resultCallback);
    }
}
