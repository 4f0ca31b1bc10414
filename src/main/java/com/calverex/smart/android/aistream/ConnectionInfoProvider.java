package com.calverex.smart.android.aistream;

/**
 * 连接信息提供接口
 * 对应 JNI：setConnectionInfoProvider
 * 当流需要获取连接参数信息时通过此回调获取
 */
public interface ConnectionInfoProvider {

  /**
   * 获取连接信息
   *
   * @param connectInfoSign 连接信息标识
   * @param sessionId       会话 ID
   */
  void fetchConnectionInfo(int connectInfoSign, String sessionId);
}
