/*
 * Holds one function's identifying fields and the list of its FunctionDataPoint entries. The list
 * is stored by reference and is null until set.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;
import java.util.List;

/**
 * One function (data point group) a device offers to actions.
 */
public class FunctionListBean implements Serializable {
    /**
     * id, status and functionType are ints that stay zero until set, and the class gives no
     * meaning to particular values.
     */
    private int id;
    private int status;
    private int functionType;
    private String productId;
    private String functionName;
    private String functionCode;
    /**
     * Kept as given, so adding to the caller's list after setDataPoints changes this bean's
     * contents too.
     */
    private List<FunctionDataPoint> dataPoints;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFunctionType() {
        return functionType;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public List<FunctionDataPoint> getDataPoints() {
        return dataPoints;
    }

    public void setDataPoints(List<FunctionDataPoint> dataPoints) {
        this.dataPoints = dataPoints;
    }
}
