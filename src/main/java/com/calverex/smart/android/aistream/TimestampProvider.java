package com.calverex.smart.android.aistream;

/**
 * 时间戳提供接口
 * 对应 JNI：setTimestampProvider
 */
public interface TimestampProvider {

  /**
   * 获取当前时间戳
   *
   * @return 当前时间戳
   */
  long getCurrentTimestamp();
}
