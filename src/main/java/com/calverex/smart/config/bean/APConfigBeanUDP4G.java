/*
 * Bean carrying a token, operator, APN, username, password and an untyped reg value; fastjson maps
 * oper and apn to the JSON keys Operator and APN.
 */
package com.calverex.smart.config.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class APConfigBeanUDP4G {

    /**
     * Public and also given accessors, so it can be set directly or through setToken.
     */
    public  String token;
    @JSONField(name = "Operator")
    private String oper;
    @JSONField(name = "APN")
    private String apn;

    private String username;
    private String password;
    /**
     * Typed as Object, so any JSON value fastjson produces for it is kept as is.
     */
    private Object reg;

    public String getApn() {
        return apn;
    }

    public String getOper() {
        return oper;
    }

    public String getPassword() {
        return password;
    }

    public Object getReg() {
        return reg;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReg(Object reg) {
        this.reg = reg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Quotes every field, so a null field prints as 'null', e.g. username='null'.
     */
    @Override
    public String toString() {
        return "APConfigBeanUDP4G{" +
                "token='" + token + '\'' +
                ", oper='" + oper + '\'' +
                ", apn='" + apn + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", reg='" + reg + '\'' +
                '}';
    }
}
