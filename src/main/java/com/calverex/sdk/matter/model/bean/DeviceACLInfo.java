package com.calverex.sdk.matter.model.bean;

public class DeviceACLInfo {
}
