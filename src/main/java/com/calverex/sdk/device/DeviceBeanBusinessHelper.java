package com.calverex.sdk.device;

import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.Map;

public class DeviceBeanBusinessHelper {
    /**
     * Simply delegates to hideOnHomePage, so only a device carrying the hide flag counts here.
     */
    public static boolean isThirdBTEarphoneDevice(DeviceBean deviceDescBean) {
        return hideOnHomePage(deviceDescBean);
    }

    /**
     * Whether the product config metas mark the device as hidden on the home page.
     *
     */
    public static boolean hideOnHomePage(DeviceBean deviceDescBean) {
        // Returns true only when the meta value parses as the integer 1; a missing bean, map or
        // key, or a value like "1.0" or "true", gives false.
        if (deviceDescBean != null && deviceDescBean.getProductRefBean() != null) {
            Map<String, Object> metaConfig = deviceDescBean.getProductRefBean().getConfigMetas();
            if (metaConfig == null) {
                return false;
            }

            if (!metaConfig.containsKey("tyabiku9rw")) {
                return false;
            }

            try {
                int hideOnHomePage = Integer.parseInt(String.valueOf(metaConfig.get("tyabiku9rw")));
                return hideOnHomePage == 1;
            } catch (Throwable t) {
                // ignore
            }
        }

        return false;
    }
}
