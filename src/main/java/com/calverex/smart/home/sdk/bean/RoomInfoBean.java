/*
 * Bundles the data for one room: its display config, the devices or groups in it, and the scenes
 * tied to it. All of these types are Serializable, so the whole object can be passed as one value.
 * The nested types describe each list entry, and SceneInRoom also turns its stored background into
 * a color string.
 */
package com.calverex.smart.home.sdk.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class RoomInfoBean implements Serializable {

    private AppUserRoomConfig roomConfigInfo;
    /**
     * Stored as given; each entry carries its own displayOrder, and nothing here sorts the list by
     * it.
     */
    private List<DeviceOrGroupInRoom> deviceSortList;
    private List<SceneInRoom> ruleList;

    public List<DeviceOrGroupInRoom> getDeviceSortList() {
        return deviceSortList;
    }

    public AppUserRoomConfig getRoomConfigInfo() {
        return roomConfigInfo;
    }

    public List<SceneInRoom> getRuleList() {
        return ruleList;
    }

    public void setDeviceSortList(List<DeviceOrGroupInRoom> deviceSortList) {
        this.deviceSortList = deviceSortList;
    }

    public void setRoomConfigInfo(AppUserRoomConfig roomConfigInfo) {
        this.roomConfigInfo = roomConfigInfo;
    }

    public void setRuleList(List<SceneInRoom> ruleList) {
        this.ruleList = ruleList;
    }

    public static class DeviceOrGroupInRoom implements Serializable {

        private String bizId;
        private int bizType;
        private int displayOrder;

        public String getBizId() {
            return bizId;
        }

        public int getBizType() {
            return bizType;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        public void setBizType(int bizType) {
            this.bizType = bizType;
        }

        public void setDisplayOrder(int displayOrder) {
            this.displayOrder = displayOrder;
        }
    }

    public static class SceneInRoom implements Serializable {

        private String background;
        private String icon;
        private String ruleId;
        private String ruleName;

        /**
         * Raw stored value, possibly without a leading '#'; getBackgroundColor gives the prefixed
         * form.
         */
        public String getBackground() {
            return background;
        }

        /**
         * Returns null for a null or empty background. Otherwise it adds a '#' only when one is
         * missing: "FF8800" becomes "#FF8800", and "#FF8800" is returned unchanged. The text is
         * not checked further, so "red" becomes "#red".
         */
        public String getBackgroundColor() {
            if (TextUtils.isEmpty(background)) return null;
            return background.startsWith("#") ? background : "#" + background;
        }

        public String getIcon() {
            return icon;
        }

        public String getRuleId() {
            return ruleId;
        }

        public String getRuleName() {
            return ruleName;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setRuleId(String ruleId) {
            this.ruleId = ruleId;
        }

        public void setRuleName(String ruleName) {
            this.ruleName = ruleName;
        }
    }
}
