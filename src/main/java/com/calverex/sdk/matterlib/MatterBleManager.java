/*
 * Extends the platform BleManager with lookups between node indexes, addresses and names.
 */
package com.calverex.sdk.matterlib;

import chip.platform.BleManager;

public interface MatterBleManager extends BleManager {
    int getNodeIndex(String address);

    String getNodeAddress(int nodeIndex);

    String getNodeName(int nodeIndex);
}
