package com.calverex.sdk.matter.model.bean;

public interface MatterNodeId {
    void onSuccess(MatterNodeId matterNodeId);

    void onError(String errorCode, String error);
}
