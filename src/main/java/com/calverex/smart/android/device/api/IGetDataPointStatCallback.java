package com.calverex.smart.android.device.api;

public interface IGetDataPointStatCallback {
}
