package com.calverex.smart.home.sdk.api;

public interface IWarningMsgListener {
}
