/*
 * Pairs an invitation code with its message content as two plain strings, both null until set.
 */
package com.calverex.sdk.home.bean;

public class InviteMessageBean {
    String invitationCode;
    String invitationMsgContent;

    public String getInvitationCode() {
        return invitationCode;
    }

    public String getInvitationMsgContent() {
        return invitationMsgContent;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setInvitationMsgContent(String invitationMsgContent) {
        this.invitationMsgContent = invitationMsgContent;
    }
}
