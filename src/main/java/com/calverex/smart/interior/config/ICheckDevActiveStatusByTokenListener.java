package com.calverex.smart.interior.config;

import com.calverex.smart.android.config.bean.ConfigErrorRespBean;
import com.calverex.smart.interior.device.bean.GwDevResp;

import java.util.List;

/**
 * Hears a token activation check: a device came online, devices were found, or errors.
 */
public interface ICheckDevActiveStatusByTokenListener {
    /**
     * onDevOnline gets one device; onFind gets a list; errors come separately.
     */
    void onDevOnline(GwDevResp gwDevResp);

    void onFind(List<GwDevResp> list);

    void onFindErrorList(List<ConfigErrorRespBean> list);
}
