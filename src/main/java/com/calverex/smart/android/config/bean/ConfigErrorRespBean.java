package com.calverex.smart.android.config.bean;

/**
 * A device that failed to activate, as the cloud lists it.
 */
public class ConfigErrorRespBean {
}
