/*
 * Groups device-based scene recommendations under string keys in insertion order. Like
 * AIGCRecommendScene, the outer class is a LinkedHashMap from each key to a list of its own nested
 * RecommendSceneData, and it can only be built by copying an existing map. The nested class holds
 * the display and navigation data for one recommendation, all as strings.
 */
package com.calverex.smart.scene.model.recommend;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class DeviceRecommendScene extends LinkedHashMap<String, List<DeviceRecommendScene.RecommendSceneData>> implements Serializable {

    /**
     * Copies the entries of the given map in its iteration order, but the value lists themselves
     * stay shared. A null map throws NullPointerException.
     */
    public DeviceRecommendScene(LinkedHashMap<String, List<RecommendSceneData>> map) {
        super(map);
    }

    /**
     * Every field is a String, so no numeric or boolean values are parsed here. This class is
     * separate from AIGCRecommendScene.RecommendSceneData despite the shared simple name.
     */
    public static class RecommendSceneData implements Serializable {

        private String background;
        /**
         * Returned exactly as set. Unlike RecommendSceneV2.getColor, no '#' prefix or default
         * colour is applied.
         */
        private String displayColor;
        private String iconTitle;
        private String iconUrl;
        private String jumpType;
        private String jumpUrl;
        private String libraryId;
        private String name;
        private String recommendId;
        private String recommendSource;

        public String getBackground() {
            return background;
        }

        public String getDisplayColor() {
            return displayColor;
        }

        public String getIconTitle() {
            return iconTitle;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getJumpType() {
            return jumpType;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getLibraryId() {
            return libraryId;
        }

        public String getName() {
            return name;
        }

        public String getRecommendId() {
            return recommendId;
        }

        public String getRecommendSource() {
            return recommendSource;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public void setDisplayColor(String displayColor) {
            this.displayColor = displayColor;
        }

        public void setIconTitle(String iconTitle) {
            this.iconTitle = iconTitle;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public void setLibraryId(String libraryId) {
            this.libraryId = libraryId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRecommendId(String recommendId) {
            this.recommendId = recommendId;
        }

        public void setRecommendSource(String recommendSource) {
            this.recommendSource = recommendSource;
        }

        /**
         * Includes all ten fields, each string wrapped in single quotes, with null values shown as
         * 'null'.
         */
        @Override
        public String toString() {
            return "RecommendSceneData{" + "recommendId='" + recommendId + '\'' + ", libraryId='" + libraryId + '\'' + ", name='" + name + '\'' + ", jumpType='" + jumpType + '\'' + ", jumpUrl='" + jumpUrl + '\'' + ", recommendSource='" + recommendSource + '\'' + ", background='" + background + '\'' + ", displayColor='" + displayColor + '\'' + ", iconUrl='" + iconUrl + '\'' + ", iconTitle='" + iconTitle + '\'' + '}';
        }
    }
}
