/*
 * Holds a weather snapshot as four strings: a condition, two icon URLs and a temperature. The
 * temperature is kept as text, so any number parsing or unit handling falls to the reader, and
 * every field is null until set.
 */
package com.calverex.smart.home.sdk.bean;

public class WeatherBean {

    private String condition;
    private String iconUrl;
    private String inIconUrl;
    private String temp;

    public String getCondition() {
        return condition;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getInIconUrl() {
        return inIconUrl;
    }

    public String getTemp() {
        return temp;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setInIconUrl(String inIconUrl) {
        this.inIconUrl = inIconUrl;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }
}
