package com.calverex.sdk.ble.core.protocol.api.custom;

import com.calverex.sdk.ble.core.protocol.IThingBleFlow;

/**
 * 当前设备会用到的ble flow
 */
public interface IThingProxyFlow extends IThingBleFlow,
        IThingAudioFlow,
        IThingDataChannelFlow,
        IThingFileTransferFlow,
        IThingSecurityFlow,
        IThingDataTransferFlow,
        IThingZigBeeFlow,
        IThingBleWifiFlow {

}
