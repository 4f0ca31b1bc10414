/*
 * Plain record of a uuid, a passcode and an int status. status reads 0 until assigned, and
 * toString prints all three.
 */
package com.calverex.smart.sdk.bean;

public class ThingMatterPairInfoBean {
    public String uuid;
    public String passcode;
    public int status;

    @Override
    public String toString() {
        return "ThingMatterPairInfoBean{" +
                "uuid='" + uuid + '\'' +
                ", passcode='" + passcode + '\'' +
                ", status=" + status +
                '}';
    }
}
