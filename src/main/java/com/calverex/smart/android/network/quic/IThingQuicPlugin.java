package com.calverex.smart.android.network.quic;

/**
 * The QUIC plug-in: the manager, and whether the system can install a QUIC provider.
 */
public interface IThingQuicPlugin {

    IThingSmartQuicManager getThingSmartQuicManager();

    /**
     * When false, a manager from getThingSmartQuicManager cannot count on a QUIC provider.
     */
    boolean isAvailable();
}
