/*
 * Mutable holder for a chosen light state, made of four colour strings and two ints. Unlike most
 * beans in this package it does not implement Serializable. The empty constructor leaves the
 * strings null and the ints at 0. The four-argument constructor sets colorOldRgb, colorNewStr,
 * temp and brightness, while beaconColor and matterColor are filled only by their setters. No
 * value ranges or string formats are checked.
 */
package com.calverex.smart.scene.model.device;

public class LightDeviceChooseBean {
    //色值 rgb
    private String colorOldRgb;

    //色值 hsv （colour）
    private String colorNewStr;

    // 色温
    private int temp;

    // 亮度
    private int brightness;

    private String beaconColor;

    private String matterColor;

    public LightDeviceChooseBean() {
    }

    public String getBeaconColor() {
        return this.beaconColor;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public String getColorNewStr() {
        return this.colorNewStr;
    }

    public String getColorOldRgb() {
        return this.colorOldRgb;
    }

    public String getMatterColor() {
        return this.matterColor;
    }

    public int getTemp() {
        return this.temp;
    }

    public void setBeaconColor(String beaconColor) {
        this.beaconColor = beaconColor;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setColorNewStr(String colorNewStr) {
        this.colorNewStr = colorNewStr;
    }

    public void setColorOldRgb(String colorOldRgb) {
        this.colorOldRgb = colorOldRgb;
    }

    public void setMatterColor(String matterColor) {
        this.matterColor = matterColor;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    /**
     * this() runs the empty constructor first, which sets nothing, so the four assignments below
     * are the only initialisation.
     */
    public LightDeviceChooseBean(String colorOldRgb, String colorNewStr, int temp, int brightness) {
        this();
        this.colorOldRgb = colorOldRgb;
        this.colorNewStr = colorNewStr;
        this.temp = temp;
        this.brightness = brightness;
    }
}
