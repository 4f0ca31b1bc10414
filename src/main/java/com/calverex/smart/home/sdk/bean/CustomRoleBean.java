/*
 * Describes a named role with a numeric id and the resources it grants, each resource given by a
 * string id and an int type. It has plain getters and setters only, and the setter stores the list
 * reference it receives, so later changes to that list show through getResourceList.
 */
package com.calverex.smart.home.sdk.bean;

import java.util.List;

public class CustomRoleBean {
    private List<RoleResourceBean> resourceList;
    /**
     * Primitive, so an unset role id reads as 0.
     */
    private long roleId;
    private String roleName;

    public static class RoleResourceBean {
        private String resId;
        private int resType;

        public String getResId() {
            return resId;
        }

        public int getResType() {
            return resType;
        }

        public void setResId(String resId) {
            this.resId = resId;
        }

        public void setResType(int resType) {
            this.resType = resType;
        }
    }

    public List<RoleResourceBean> getResourceList() {
        return resourceList;
    }

    public long getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setResourceList(List<RoleResourceBean> resourceList) {
        this.resourceList = resourceList;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
