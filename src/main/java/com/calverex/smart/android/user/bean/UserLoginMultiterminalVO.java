/*
 * Wraps a list of UserLoginMultiterminalBean entries. The list is stored and returned by
 * reference, with no copying and no replacement of null.
 */
package com.calverex.smart.android.user.bean;

import java.util.List;

public class UserLoginMultiterminalVO {

    private List<UserLoginMultiterminalBean> terminalLoginList;

    public UserLoginMultiterminalVO() {
    }

    public List<UserLoginMultiterminalBean> getTerminalLoginList() {
        return terminalLoginList;
    }

    public void setTerminalLoginList(List<UserLoginMultiterminalBean> terminalLoginList) {
        this.terminalLoginList = terminalLoginList;
    }

    public UserLoginMultiterminalVO(List<UserLoginMultiterminalBean> terminalLoginList) {
        this.terminalLoginList = terminalLoginList;
    }
}
