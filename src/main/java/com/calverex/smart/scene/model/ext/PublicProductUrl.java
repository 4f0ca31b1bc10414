/*
 * Holds an access flag and a jump URL; access starts false and the URL null, and nothing ties one
 * value to the other.
 */
package com.calverex.smart.scene.model.ext;

import java.io.Serializable;

public class PublicProductUrl implements Serializable {
    private boolean access;

    private String jumpUrl;

    public String getJumpUrl() {
        return jumpUrl;
    }

    public boolean isAccess() {
        return access;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
