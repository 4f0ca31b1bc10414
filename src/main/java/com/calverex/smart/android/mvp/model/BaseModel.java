package com.calverex.smart.android.mvp.model;

import android.content.Context;

import com.calverex.smart.android.common.utils.SafeHandler;

/**
 * The base of a model: its context, and the handler its results are posted on (may be null).
 */
public abstract class BaseModel {

    protected Context mContext;
    /**
     * Null when the one-argument constructor was used, so subclasses must check it before posting.
     */
    protected SafeHandler mHandler;

    public BaseModel(Context context) {
        this.mContext = context;
    }

    public BaseModel(Context context, SafeHandler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * Each model frees its own resources here; the base holds nothing that needs releasing.
     */
    public abstract void onDestroy();
}
