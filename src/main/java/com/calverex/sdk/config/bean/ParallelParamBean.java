/*
 * Bundles the inputs of one parallel multi-mode call: the scanned device, a result listener, a
 * timeout, Wi-Fi SSID and password, a token, the gid and ccode values, and a map of extra data.
 */
package com.calverex.sdk.config.bean;

import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.sdk.api.IMultiModeParallelListener;

import java.util.Map;

public class ParallelParamBean {
    public ScanDeviceBean scanDeviceBean;
    public IMultiModeParallelListener resultCallback;
    public long timeout;
    public String ssid;
    public String pwd;
    public String token;
    /**
     * Only this field is final and private; getExtendsData returns the stored reference, so
     * callers share and can change the same map.
     */
    private final Map<String, Object> extendsData;
    public String ccode;
    public long gid;

    /**
     * gid comes before extendsData and ccode here, unlike the field order; passing timeout and gid
     * in swapped positions would still compile.
     */
    public ParallelParamBean(ScanDeviceBean scanDeviceBean, IMultiModeParallelListener resultCallback, long timeout, String ssid, String pwd, String token, long gid, Map<String, Object> extendsData, String ccode) {
        this.scanDeviceBean = scanDeviceBean;
        this.resultCallback = resultCallback;
        this.timeout = timeout;
        this.ssid = ssid;
        this.pwd = pwd;
        this.token = token;
        this.extendsData = extendsData;
        this.ccode = ccode;
        this.gid = gid;
    }

    public Map<String, Object> getExtendsData() {
        return extendsData;
    }
}
