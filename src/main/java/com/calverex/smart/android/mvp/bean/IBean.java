package com.calverex.smart.android.mvp.bean;

/**
 * Marks a data bean of the model layer.
 */
public interface IBean {
}
