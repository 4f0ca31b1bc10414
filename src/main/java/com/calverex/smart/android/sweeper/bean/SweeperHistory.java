/*
 * Pairs a list of SweeperHistoryBean entries with a total count; the count is set on its own and
 * is not derived from the list size.
 */
package com.calverex.smart.android.sweeper.bean;

import java.util.List;

public class SweeperHistory {
    private List<SweeperHistoryBean> datas;
    private int totalCount;

    public List<SweeperHistoryBean> getDatas() {
        return datas;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setDatas(List<SweeperHistoryBean> datas) {
        this.datas = datas;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
