package com.calverex.smart.android.config.bean;

public class ConfigErrorRespBean {
}
