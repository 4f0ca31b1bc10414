/*
 * Serializable pairing of a voice package user string with a list of ServiceMember entries; the
 * setter keeps the caller's list reference and the getter returns that same list, so changes
 * through either show in both.
 */
package com.calverex.smart.scene.model.action;

import java.io.Serializable;
import java.util.List;

public class VoiceServiceInfo implements Serializable {
    private List<ServiceMember> userList;
    private String voicePackageUser;

    public List<ServiceMember> getUserList() {
        return userList;
    }

    public String getVoicePackageUser() {
        return voicePackageUser;
    }

    public void setUserList(List<ServiceMember> userList) {
        this.userList = userList;
    }

    public void setVoicePackageUser(String voicePackageUser) {
        this.voicePackageUser = voicePackageUser;
    }
}
