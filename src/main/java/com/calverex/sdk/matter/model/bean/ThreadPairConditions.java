package com.calverex.sdk.matter.model.bean;

public class ThreadPairConditions {
}
