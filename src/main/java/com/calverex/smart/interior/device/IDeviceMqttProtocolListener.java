package com.calverex.smart.interior.device;

/**
 * Hears the device messages of one protocol, parsed into its class.
 */
public interface IDeviceMqttProtocolListener<T> {
    /**
     * T is the protocol's bean, such as MQ_1_ConnectStatusChangeBean.
     */
    void onResult(T data);
}
