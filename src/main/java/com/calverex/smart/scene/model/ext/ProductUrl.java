/*
 * Holds an integer commodity status with a jump path; the status starts at zero and the path null,
 * and neither is checked when set.
 */
package com.calverex.smart.scene.model.ext;

import java.io.Serializable;

public class ProductUrl implements Serializable {
    private int commodityStatus;

    private String path; // 跳转路径

    public int getCommodityStatus() {
        return commodityStatus;
    }

    public String getPath() {
        return path;
    }

    public void setCommodityStatus(int commodityStatus) {
        this.commodityStatus = commodityStatus;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
