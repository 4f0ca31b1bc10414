/*
 * Carries the data for one home member, covering identity, profile, role and invitation details,
 * as a value built through a nested Builder. The private constructor takes a Builder, so
 * Builder.build() is the only way to get an instance, and the result exposes getters only. Each
 * builder setter returns the same builder, so calls can be chained in any order before build.
 */
package com.calverex.smart.home.sdk.bean;

public class MemberWrapperBean {
    private boolean admin;
    private long memberId;
    private String nickName;
    private String headPic;
    private String account;
    private String uid;
    private String countryCode;
    private int role;
    private long homeId;
    private boolean autoAccept;
    /**
     * Boxed so that "no custom role" stays distinct from every id: it is null unless
     * setCustomRoleId is given a value.
     */
    private Long customRoleId;
    private String invitationCode;

    public String getAccount() {
        return account;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Long getCustomRoleId() {
        return customRoleId;
    }

    public String getHeadPic() {
        return headPic;
    }

    public long getHomeId() {
        return homeId;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRole() {
        return role;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isAutoAccept() {
        return autoAccept;
    }

    /**
     * Copies all twelve builder fields one by one. A field added to both classes must also be
     * copied here, or it will keep its default without any error.
     */
    private MemberWrapperBean(Builder builder) {
        homeId = builder.homeId;
        nickName = builder.nickName;
        admin = builder.admin;
        memberId = builder.memberId;
        headPic = builder.headPic;
        account = builder.account;
        uid = builder.uid;
        countryCode = builder.countryCode;
        role = builder.role;
        autoAccept = builder.autoAccept;
        invitationCode = builder.invitationCode;
        customRoleId = builder.customRoleId;
    }

    public static final class Builder {
        private boolean admin;
        private long memberId;
        private String nickName;
        private String headPic;
        private String account;
        private String uid;
        /**
         * Starts at -999 rather than 0, so a member built without setRole reports -999 from
         * getRole.
         */
        private int role = -999;
        private String countryCode;
        private long homeId;
        private boolean autoAccept;
        private String invitationCode;
        private Long customRoleId;

        public Builder() {
        }

        /**
         * Each call makes a new member from the builder's current values, so reusing the builder
         * afterwards does not change members already built.
         */
        public MemberWrapperBean build() {
            return new MemberWrapperBean(this);
        }

        public Builder setAccount(String val) {
            account = val;
            return this;
        }

        public Builder setAdmin(boolean val) {
            admin = val;
            return this;
        }

        public Builder setAutoAccept(boolean val) {
            autoAccept = val;
            return this;
        }

        public Builder setCountryCode(String val) {
            countryCode = val;
            return this;
        }

        /**
         * Accepts null, which leaves the member with no custom role id.
         */
        public Builder setCustomRoleId(Long val) {
            customRoleId = val;
            return this;
        }

        public Builder setHeadPic(String val) {
            headPic = val;
            return this;
        }

        public Builder setHomeId(long val) {
            homeId = val;
            return this;
        }

        public Builder setInvitationCode(String val) {
            invitationCode = val;
            return this;
        }

        public Builder setMemberId(long val) {
            memberId = val;
            return this;
        }

        public Builder setNickName(String val) {
            nickName = val;
            return this;
        }

        public Builder setRole(int val) {
            role = val;
            return this;
        }

        public Builder setUid(String val) {
            uid = val;
            return this;
        }
    }
}
