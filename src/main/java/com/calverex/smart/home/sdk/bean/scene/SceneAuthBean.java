/*
 * Describes one scene rule together with whether it is authorized, plus its name, an int genre and
 * two color-related strings. It is a plain mutable bean whose toString prints every field.
 */
package com.calverex.smart.home.sdk.bean.scene;

public class SceneAuthBean {

    private boolean auth;
    private String name;
    private int ruleGenre;
    private String ruleId;
    private String displayColor;
    /**
     * Stored as given; unlike RoomInfoBean.SceneInRoom, no '#' prefix is ever added here.
     */
    private String background;

    public String getBackground() {
        return background;
    }

    public String getDisplayColor() {
        return displayColor;
    }

    public String getName() {
        return name;
    }

    public int getRuleGenre() {
        return ruleGenre;
    }

    public String getRuleId() {
        return ruleId;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setDisplayColor(String displayColor) {
        this.displayColor = displayColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRuleGenre(int ruleGenre) {
        this.ruleGenre = ruleGenre;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    @Override
    public String toString() {
        // Wraps the string fields in single quotes and leaves auth and ruleGenre bare. A null name
        // therefore prints as name='null', which looks the same as the literal text "null".
        return "SceneAuthBean{" + "auth=" + auth +
                ", name='" + name + '\'' +
                ", ruleGenre=" + ruleGenre +
                ", ruleId='" + ruleId + '\'' +
                ", displayColor='" + displayColor + '\'' +
                ", background='" + background + '\'' +
                '}';
    }
}
