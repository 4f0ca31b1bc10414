package com.calverex.smart.interior.hardware;

public interface IThingHardwareResultCallback {
    void onError(String code, String error);

    void onSuccess(boolean isSaveToCloud, byte[] bytes);
}
