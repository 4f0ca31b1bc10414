/*
 * Serializable holder for one device function, grouping its code, name, type, jump URL, product id
 * and status with the ActionDeviceDataPointDetail entries under it. It only stores values: each
 * setter assigns its field directly and each getter returns it, so the dataPoints list is the same
 * object the caller passed in. DeviceActionDetailBean keeps a list of these as advancedFunctions.
 */
package com.calverex.smart.scene.model.device;

import java.io.Serializable;
import java.util.List;

public class ActionDeviceDataPointList implements Serializable {
    private String functionCode;
    private String functionName;
    private int functionType;
    private String jumpUrl;
    private String productId;
    private long id;
    private int status;
    /**
     * Stays null until setDataPoints runs, so callers that iterate it must handle null as well as
     * an empty list.
     */
    private List<ActionDeviceDataPointDetail> dataPoints;

    public List<ActionDeviceDataPointDetail> getDataPoints() {
        return dataPoints;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public String getFunctionName() {
        return functionName;
    }

    public int getFunctionType() {
        return functionType;
    }

    public long getId() {
        return id;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getProductId() {
        return productId;
    }

    public int getStatus() {
        return status;
    }

    public void setDataPoints(List<ActionDeviceDataPointDetail> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
