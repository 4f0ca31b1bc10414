package com.calverex.sdk.device.event;

import com.calverex.sdk.device.bean.GwOtaTypeEventBean;

/**
 * Hears, on the main thread, the gateways' answers posted on ThingBaseSdk.getEventBus().
 */
public interface GwOtaTypeEvent {
    /**
     * Gets each answer that is posted as a GwOtaTypeEventBean.
     */
    void onEventMainThread(GwOtaTypeEventBean eventBean);
}
