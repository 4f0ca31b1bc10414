/*
 * Groups AI-generated recommended scenes under string keys, keeping the keys in the order of the
 * source map. The outer class is itself a LinkedHashMap from each key to a list of
 * RecommendSceneData, so callers iterate over it or look keys up as with any map. The nested class
 * carries the fields of a single recommended scene. Both are Serializable, so a whole grouped
 * result can be passed as one object.
 */
package com.calverex.smart.scene.model.recommend;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * There is no no-argument constructor. The only way to build one is to copy an existing
 * LinkedHashMap, and the copy keeps that map's entry order.
 */
public class AIGCRecommendScene extends LinkedHashMap<String, List<AIGCRecommendScene.RecommendSceneData>> implements Serializable {

    /**
     * The LinkedHashMap copy constructor copies the entries but not the lists they point to, so
     * the lists stay shared with the source map. A null map makes it throw NullPointerException.
     */
    public AIGCRecommendScene(LinkedHashMap<String, List<RecommendSceneData>> map) {
        super(map);
    }

    /**
     * Shares its simple name with DeviceRecommendScene.RecommendSceneData, so code that uses both
     * must qualify it with the outer class. The numeric and flag fields are boxed, so each can be
     * null when a value is absent.
     */
    public static class RecommendSceneData implements Serializable {

        private String category;
        private Integer hotCount;
        private Boolean payment;
        private String recommendSource;
        private String sceneCode;
        private String sceneIconUrl;
        private String sceneName;
        private String sceneTag;
        /**
         * Kept as a raw Integer and not mapped to SceneType here, unlike
         * RecommendSceneV2.sceneType().
         */
        private Integer sceneType;
        private String templateId;
        private Integer userCount;
        private Integer viewCount;

        public String getCategory() {
            return category;
        }

        public Integer getHotCount() {
            return hotCount;
        }

        public Boolean getPayment() {
            return payment;
        }

        public String getRecommendSource() {
            return recommendSource;
        }

        public String getSceneCode() {
            return sceneCode;
        }

        public String getSceneIconUrl() {
            return sceneIconUrl;
        }

        public String getSceneName() {
            return sceneName;
        }

        public String getSceneTag() {
            return sceneTag;
        }

        public Integer getSceneType() {
            return sceneType;
        }

        public String getTemplateId() {
            return templateId;
        }

        public Integer getUserCount() {
            return userCount;
        }

        public Integer getViewCount() {
            return viewCount;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setHotCount(Integer hotCount) {
            this.hotCount = hotCount;
        }

        public void setPayment(Boolean payment) {
            this.payment = payment;
        }

        public void setRecommendSource(String recommendSource) {
            this.recommendSource = recommendSource;
        }

        public void setSceneCode(String sceneCode) {
            this.sceneCode = sceneCode;
        }

        public void setSceneIconUrl(String sceneIconUrl) {
            this.sceneIconUrl = sceneIconUrl;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }

        public void setSceneTag(String sceneTag) {
            this.sceneTag = sceneTag;
        }

        public void setSceneType(Integer sceneType) {
            this.sceneType = sceneType;
        }

        public void setTemplateId(String templateId) {
            this.templateId = templateId;
        }

        public void setUserCount(Integer userCount) {
            this.userCount = userCount;
        }

        public void setViewCount(Integer viewCount) {
            this.viewCount = viewCount;
        }

        /**
         * Prints all twelve fields. String values are wrapped in single quotes, and a null shows
         * as 'null' inside them, while boxed values print without quotes.
         */
        @Override
        public String toString() {
            return "RecommendSceneData{" + "templateId='" + templateId + '\'' + ", sceneName='" + sceneName + '\'' + ", sceneTag='" + sceneTag + '\'' + ", sceneCode='" + sceneCode + '\'' + ", sceneType=" + sceneType + ", payment=" + payment + ", category='" + category + '\'' + ", sceneIconUrl='" + sceneIconUrl + '\'' + ", hotCount=" + hotCount + ", viewCount=" + viewCount + ", userCount=" + userCount + ", recommendSource='" + recommendSource + '\'' + '}';
        }
    }
}
