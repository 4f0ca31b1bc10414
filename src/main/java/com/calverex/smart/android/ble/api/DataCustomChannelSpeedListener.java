package com.calverex.smart.android.ble.api;

import java.util.Map;

/**
 * Adds progress, speed and finish callbacks to a data channel listener; the inherited onSuccess is
 * left empty, so subclasses need not implement it.
 */
public abstract class DataCustomChannelSpeedListener implements DataChannelListener {
    public abstract void onProgress(int progress);

    public abstract void onSpeed(int speed);

    public abstract void onDataFinish(Map<String, Object> extended);

    @Override
    public void onSuccess(String uuid) {

    }
}
