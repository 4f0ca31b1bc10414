/*
 * Holds whether a device is present, plus a list of voice strings, as a plain bean. The list is
 * stored by reference and is null until set.
 */
package com.calverex.smart.home.sdk.bean;

import java.util.List;

public class SpeechGuideBean {

    private boolean hasDevice;
    private List<String> voiceList;

    public List<String> getVoiceList() {
        return voiceList;
    }

    public boolean isHasDevice() {
        return hasDevice;
    }

    public void setHasDevice(boolean hasDevice) {
        this.hasDevice = hasDevice;
    }

    public void setVoiceList(List<String> voiceList) {
        this.voiceList = voiceList;
    }
}
