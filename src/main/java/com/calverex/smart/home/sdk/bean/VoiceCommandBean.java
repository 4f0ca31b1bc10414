/*
 * Pairs a text value with a flag for keeping a session, as a plain mutable bean; keepSession is
 * false until set.
 */
package com.calverex.smart.home.sdk.bean;

public class VoiceCommandBean {

    private String dmText;
    private boolean keepSession;

    public String getDmText() {
        return dmText;
    }

    public boolean isKeepSession() {
        return keepSession;
    }

    public void setDmText(String dmText) {
        this.dmText = dmText;
    }

    public void setKeepSession(boolean keepSession) {
        this.keepSession = keepSession;
    }
}
