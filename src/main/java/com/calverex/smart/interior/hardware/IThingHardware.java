package com.calverex.smart.interior.hardware;

import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.sdk.api.IResultCallback;

/**
 * The LAN gateways in reach: their beacons by id, and control frames sent to them.
 */
public interface IThingHardware {
    HgwBean getDevId(String devId);

    void putHgwBean(String gwId, HgwBean hgwBean);

    void normalControl(ThingLocalNormalControlBean bean, IResultCallback callback);
}
