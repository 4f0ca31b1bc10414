package com.calverex.smart.interior.api;

import com.calverex.smart.sdk.bean.BatchExecutionDps;

import java.util.List;

/**
 * Sends the data points of many devices, each retried up to the given count on failure.
 */
public interface IThingBatchExecutionManager {
    /**
     * One call carries the whole batch, with a single retryCount shared by every entry.
     */
    void startBatchExecution(List<BatchExecutionDps> batch, int retryCount);
}
