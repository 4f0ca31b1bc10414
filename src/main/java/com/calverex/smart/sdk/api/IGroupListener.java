package com.calverex.smart.sdk.api;

import java.util.Map;

/**
 * Hears what happens to one group: new data points (JSON text), its info, its removal.
 */
public interface IGroupListener {
    void onDpUpdate(long groupId, String dps);

    void onGroupInfoUpdate(long groupId);

    void onGroupRemoved(long groupId);

    /**
     * Data points here are keyed by dp code with object values, unlike onDpUpdate's JSON text.
     */
    void onDpCodeUpdate(long groupId, Map<String, Object> dpCodeMap);
}
