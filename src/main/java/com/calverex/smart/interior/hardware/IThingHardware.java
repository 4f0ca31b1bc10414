package com.calverex.smart.interior.hardware;

import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.interior.device.IThingHardwareOnlineStatusListener;
import com.calverex.smart.sdk.api.IResultCallback;

/**
 * The devices known on the LAN and their control.
 */
public interface IThingHardware {
    /**
     * The LAN device with that id, null when it is not online on the LAN.
     */
    HgwBean getDevId(String devId);

    /**
     * Stores the bean under the device id that getDevId looks it up by.
     */
    void putHgwBean(String devId, HgwBean hgwBean);

    /**
     * Sends the bean's data to the device over its LAN connection.
     */
    void normalControl(ThingLocalNormalControlBean bean, IResultCallback callback);

    /**
     * Told each time a LAN device comes online or goes offline.
     */
    void registerOnlineStatusListener(IThingHardwareOnlineStatusListener listener);
}
