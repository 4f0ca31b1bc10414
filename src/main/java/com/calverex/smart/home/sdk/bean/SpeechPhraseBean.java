/*
 * Groups a category name, a URL and a list of strings named dics as a plain mutable bean. The
 * setter stores the list reference as given, so later changes to that list show through getDics.
 */
package com.calverex.smart.home.sdk.bean;

import java.util.List;

public class SpeechPhraseBean {

    private String categoryName;
    private String url;
    private List<String> dics;

    public String getCategoryName() {
        return categoryName;
    }

    public List<String> getDics() {
        return dics;
    }

    public String getUrl() {
        return url;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDics(List<String> dics) {
        this.dics = dics;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
