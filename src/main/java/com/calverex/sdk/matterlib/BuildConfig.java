package com.calverex.sdk.matterlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  // Field from build type: release
  public static final String BUILD_TYPE = "release";

  public static final String APPLICATION_ID = "com.calverex.sdk.matterlib";
}
