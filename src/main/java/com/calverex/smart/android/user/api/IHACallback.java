package com.calverex.smart.android.user.api;

/**
 * Callback whose success payload is an untyped Object; the caller casts it to whatever type the
 * specific request returns.
 */
public interface IHACallback {

    /**
     * 回调成功
     * @param data 成功后的具体数据，根据接口有所不同
     */
    void onSuccess(Object data);

    /**
     * 回调失败
     * @param code 错误码
     * @param error 错误信息
     */
    void onError(String code, String error);

}
