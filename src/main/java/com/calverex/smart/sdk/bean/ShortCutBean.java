package com.calverex.smart.sdk.bean;

import java.util.List;
import java.util.Map;

/**
 * What a product's panel shows at a glance: its switch data point(s), the dps it displays and the
 * ones it offers as quick operations, and the texts for them (i18n key to text).
 */
public class ShortCutBean {
    /**
     * 0 until set. Kept apart from switchDps, and nothing here keeps the two in agreement.
     */
    private int switchDp;
    private List<Integer> switchDps;
    /**
     * displayDps and quickOpDps hold dp ids as strings, while the switch dps are Integers.
     */
    private List<String> displayDps;
    private List<String> quickOpDps;
    /**
     * Null until set. A key missing from it gets null from get.
     */
    private Map<String, String> displayMsgs;

    public int getSwitchDp() {
        return switchDp;
    }

    public void setSwitchDp(int switchDp) {
        this.switchDp = switchDp;
    }

    public List<Integer> getSwitchDps() {
        return switchDps;
    }

    public void setSwitchDps(List<Integer> switchDps) {
        this.switchDps = switchDps;
    }

    public List<String> getDisplayDps() {
        return displayDps;
    }

    public void setDisplayDps(List<String> displayDps) {
        this.displayDps = displayDps;
    }

    public List<String> getQuickOpDps() {
        return quickOpDps;
    }

    public void setQuickOpDps(List<String> quickOpDps) {
        this.quickOpDps = quickOpDps;
    }

    public Map<String, String> getDisplayMsgs() {
        return displayMsgs;
    }

    public void setDisplayMsgs(Map<String, String> displayMsgs) {
        this.displayMsgs = displayMsgs;
    }
}
