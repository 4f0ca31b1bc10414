package com.calverex.smart.interior.hardware;

/**
 * A listener that AP pairing takes; nothing in the SDK calls its methods yet.
 */
public interface IDeviceHardwareConfigListener {
}
