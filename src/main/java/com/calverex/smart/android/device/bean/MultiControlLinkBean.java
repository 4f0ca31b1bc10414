package com.calverex.smart.android.device.bean;

public class MultiControlLinkBean {
}
