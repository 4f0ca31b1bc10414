/*
 * Describes one extension entry with display text, an icon, a jump type and URL, a code, an entity
 * type and an action executor, all kept as strings. Equality and hashing cover all eight fields
 * together, so two items match only when every field matches, nulls included. Three constructors
 * fill growing prefixes of the fields and leave the rest null.
 */
package com.calverex.smart.scene.model.ext;

import java.io.Serializable;
import java.util.Objects;

public class ExtendItem implements Serializable {
    private String title;
    private String description;
    private String jumpType;
    private String jumpUrl;
    private String iconUrl;
    private String code;

    private String entityType;


    private String actionExecutor;

    /**
     * Leaves every field null; the setters fill them one by one.
     */
    public ExtendItem() {
    }

    @Override
    public boolean equals(Object o) {
        // All fields use null-safe comparison, so an item whose fields are null can be
        // compared without throwing.
        if (this == o) return true;
        // instanceof lets a subclass instance equal an ExtendItem with the same fields, and makes
        // a null argument return false.
        if (!(o instanceof ExtendItem)) return false;
        ExtendItem that = (ExtendItem) o;
        return Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(jumpType, that.jumpType) &&
                Objects.equals(jumpUrl, that.jumpUrl) &&
                Objects.equals(iconUrl, that.iconUrl) &&
                Objects.equals(code, that.code) &&
                Objects.equals(entityType, that.entityType) &&
                Objects.equals(actionExecutor, that.actionExecutor);
    }

    public String getActionExecutor() {
        return actionExecutor;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getEntityType() {
        return entityType;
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

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal items get equal hashes and
        // behave correctly as keys in hash maps and sets.
        return Objects.hash(title, description, jumpType, jumpUrl, iconUrl, code, entityType, actionExecutor);
    }

    public void setActionExecutor(String actionExecutor) {
        this.actionExecutor = actionExecutor;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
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

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints every field, with unset values shown as the text null, which makes missing fields
        // visible when logging.
        return "ExtendItem{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", jumpType='" + jumpType + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", code='" + code + '\'' +
                ", entityType='" + entityType + '\'' +
                ", actionExecutor='" + actionExecutor + '\'' +
                '}';
    }

    /**
     * Sets only the display and jump fields; code, entityType and actionExecutor stay null, so
     * such an item never equals one built with those values set.
     */
    public ExtendItem(String title, String description, String jumpType, String jumpUrl, String iconUrl) {
        this.title = title;
        this.description = description;
        this.jumpType = jumpType;
        this.jumpUrl = jumpUrl;
        this.iconUrl = iconUrl;
    }

    /**
     * Adds code and entityType but leaves actionExecutor null.
     */
    public ExtendItem(String title, String description, String jumpType, String jumpUrl, String iconUrl, String code, String entityType) {
        this.title = title;
        this.description = description;
        this.jumpType = jumpType;
        this.jumpUrl = jumpUrl;
        this.iconUrl = iconUrl;
        this.code = code;
        this.entityType = entityType;
    }

    /**
     * The only constructor that sets actionExecutor.
     */
    public ExtendItem(String title, String description, String jumpType, String jumpUrl, String iconUrl, String code, String entityType, String actionExecutor) {
        this.title = title;
        this.description = description;
        this.jumpType = jumpType;
        this.jumpUrl = jumpUrl;
        this.iconUrl = iconUrl;
        this.code = code;
        this.entityType = entityType;
        this.actionExecutor = actionExecutor;
    }
}
