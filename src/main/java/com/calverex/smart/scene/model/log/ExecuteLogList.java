/*
 * Wraps one result set of execution log items together with a total count, as a Serializable bean
 * filled through setters.
 */
package com.calverex.smart.scene.model.log;

import java.io.Serializable;
import java.util.List;

public class ExecuteLogList implements Serializable {

    private List<ExecuteLogItem> datas;
    /**
     * Set separately from datas, and nothing here keeps the two in step, so it need not equal
     * datas.size().
     */
    private int totalCount;

    public ExecuteLogList() {
    }

    public List<ExecuteLogItem> getDatas() {
        return datas;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setDatas(List<ExecuteLogItem> datas) {
        this.datas = datas;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
