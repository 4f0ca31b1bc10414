package com.calverex.smart.sdk.api;

/**
 * Implementers receive the extended onError, which carries an extra info object. The
 * three-argument form defaults to doing nothing.
 */
public interface IMultiModeParallelExtListener extends IMultiModeParallelListener {


    /**
     * Network error, an exception occurred during configuration
     * 网络出错，配网出现异常
     *
     * @param errorCode   Error index. 错误索引
     * @param errorMsg    Error message. 错误信息
     * @param multiModeKey 配网标识
     *
     */
    void onError(String errorCode, String errorMsg, String multiModeKey, Object info);

    /**
     * Empty default, so implementers only need the four-argument variant.
     */
    @Override
    default void onError(String errorCode, String errorMsg, String multiModeKey) {

    }


}
