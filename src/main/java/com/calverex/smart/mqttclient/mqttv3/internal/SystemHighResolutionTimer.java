package com.calverex.smart.mqttclient.mqttv3.internal;

/**
 * <p>Java system based high resolution timer using {@link System#nanoTime()}.
 * </p>
 * 
 * @see HighResolutionTimer
 */
public class SystemHighResolutionTimer implements HighResolutionTimer {

  /**
   * Values come from System.nanoTime(), so they are only meaningful as differences within the same
   * JVM, never as wall-clock time.
   */
  @Override
  public long nanoTime() {
    return System.nanoTime();
  }
  
}
