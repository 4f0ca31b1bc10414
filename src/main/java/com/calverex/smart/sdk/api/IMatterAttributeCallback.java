package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

public interface IMatterAttributeCallback<T> {
    void onSuccess(MatterDeviceTypeEnum matterDeviceType);

    void onError(String code, String error);
}
