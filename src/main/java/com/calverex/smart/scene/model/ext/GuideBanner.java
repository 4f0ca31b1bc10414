/*
 * Pairs a text context with an icon URL as two string fields, both null until their setters are
 * called, with no checks or formatting.
 */
package com.calverex.smart.scene.model.ext;

import java.io.Serializable;

public class GuideBanner implements Serializable {

    private String context;
    private String iconUrl;

    public String getContext() {
        return context;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
