package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.enums.DPEventSrcEnum;

/**
 * Records each data-point publish of a device (its dps as JSON text) and where it was sent from.
 */
public interface IDpEventAnalysis {
    /**
     * Takes no callback and returns nothing, so callers get no sign the record was kept.
     */
    void recordPublishDpEvent(String devId, DPEventSrcEnum dpEventSrcEnum, String dps);
}
