/*
 * Callback pair that reports either a discovered device bean or an error code with its message.
 */
package com.calverex.sdk.matterlib;

import com.calverex.sdk.matter.discover.bean.DiscoveryBean;

public interface DiscoveryCallback {
    void onDiscovered(DiscoveryBean deviceBean);

    void onError(String code, String error);
}
