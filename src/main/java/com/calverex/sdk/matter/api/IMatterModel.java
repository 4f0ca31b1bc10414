package com.calverex.sdk.matter.api;

public interface IMatterModel {
}
