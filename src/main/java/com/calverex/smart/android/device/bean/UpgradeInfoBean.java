package com.calverex.smart.android.device.bean;

/**
 * One firmware upgrade entry of a firmware check; nothing reads its fields yet.
 */
public class UpgradeInfoBean {
}
