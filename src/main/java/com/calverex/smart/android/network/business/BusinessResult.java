package com.calverex.smart.android.network.business;

import com.calverex.smart.android.network.http.BusinessResponse;

/**
 * What a synchronous request gives: the parsed result (null on failure) and the answer.
 */
public class BusinessResult<T> {

    /**
     * Null both on failure and on a success with no result, so check getBizResponse().success.
     */
    private final T bizResult;
    private final BusinessResponse bizResponse;

    public BusinessResult(T bizResult, BusinessResponse bizResponse) {
        this.bizResult = bizResult;
        this.bizResponse = bizResponse;
    }

    public T getBizResult() {
        return bizResult;
    }

    public BusinessResponse getBizResponse() {
        return bizResponse;
    }
}
