package com.calverex.sdk.matter.model.bean;

/**
 * The cloud's answer whether a third-party Matter product has been created.
 */
public class ProductResult {
    public boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "ProductResult{success=" + success + '}';
    }
}
