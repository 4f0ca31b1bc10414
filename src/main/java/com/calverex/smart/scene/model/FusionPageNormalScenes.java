/*
 * Serializable holder for one page of normal scenes: datas carries the scenes and totalCount a
 * Long count, both plain fields with unchecked getters and setters, so either may be null.
 */
package com.calverex.smart.scene.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FusionPageNormalScenes implements Serializable {

    private ArrayList<NormalScene> datas;

    private Long totalCount;

    public ArrayList<NormalScene> getDatas() {
        return datas;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setDatas(ArrayList<NormalScene> datas) {
        this.datas = datas;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }
}
