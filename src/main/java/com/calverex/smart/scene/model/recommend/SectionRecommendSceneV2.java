/*
 * Represents one category section of recommended scene templates: a category code, a display name
 * and the RecommendSceneV2 templates listed under it, as a Serializable bean filled through
 * setters.
 */
package com.calverex.smart.scene.model.recommend;

import java.io.Serializable;
import java.util.List;

public class SectionRecommendSceneV2 implements Serializable {

    private String categoryCode;
    private String name;
    /**
     * Each element supplies its own derived colour, icon and scene type. The list is stored and
     * returned by reference, and it is null until set.
     */
    private List<RecommendSceneV2> templates;

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getName() {
        return name;
    }

    public List<RecommendSceneV2> getTemplates() {
        return templates;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTemplates(List<RecommendSceneV2> templates) {
        this.templates = templates;
    }
}
