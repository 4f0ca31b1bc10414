package com.calverex.sdk.device;

import com.calverex.smart.interior.api.IThingBatchExecutionManager;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.BatchExecutionDps;

import java.util.List;

/**
 * Publishes each item's data points to its device; a failed item is sent again until it has been
 * retried retryCount times, then its callback hears the last error.
 */
public class BatchExecutionManager implements IThingBatchExecutionManager {

    @Override
    public void startBatchExecution(List<BatchExecutionDps> batch, int retryCount) {
        for (BatchExecutionDps item : batch) {
            send(item, retryCount);
        }
    }

    /**
     * retriesLeft counts the resends still allowed: with retryCount 2 a device is tried up to
     * three times. Items retry on their own, and an item's callback hears only its final outcome.
     */
    private void send(BatchExecutionDps item, int retriesLeft) {
        new ThingDevice(item.getDevId()).publishDps(item.getDps(), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                if (retriesLeft > 0) {
                    send(item, retriesLeft - 1);
                } else if (item.getCallback() != null) {
                    item.getCallback().onError(code, error);
                }
            }

            @Override
            public void onSuccess() {
                if (item.getCallback() != null) {
                    item.getCallback().onSuccess();
                }
            }
        });
    }
}
