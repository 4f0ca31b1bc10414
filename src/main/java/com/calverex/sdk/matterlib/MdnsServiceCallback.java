/*
 * Extends the Chip mDNS callback with a hook that reports a nearby device's resolved IP.
 */
package com.calverex.sdk.matterlib;

import chip.platform.ChipMdnsCallback;

public interface MdnsServiceCallback extends ChipMdnsCallback {
    void onServiceResolved(String nearbyDevId, String ip);

}
