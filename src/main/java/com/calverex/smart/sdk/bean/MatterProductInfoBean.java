package com.calverex.smart.sdk.bean;

/**
 * The cloud's product for a third-party Matter device: product id, creation task and whether it is made.
 */
public class MatterProductInfoBean {
    private String productId;
    /**
     * taskId and productId are null until set.
     */
    private String taskId;
    /**
     * False until set, so a fresh bean reads as not made yet.
     */
    private boolean productCreateSuccess;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isProductCreateSuccess() {
        return productCreateSuccess;
    }

    public void setProductCreateSuccess(boolean productCreateSuccess) {
        this.productCreateSuccess = productCreateSuccess;
    }
}
