package com.calverex.smart.sdk.api;

/**
 * One group: send data points to every device of it.
 */
public interface IThingGroup {
    void publishDps(String dps, IResultCallback callback);

    void registerGroupListener(IGroupListener listener);

    /**
     * Takes no argument, so it cannot name which listener to drop.
     */
    void unRegisterGroupListener();
}
