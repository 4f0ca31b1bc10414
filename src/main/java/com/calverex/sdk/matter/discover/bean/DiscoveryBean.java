/*
 * Mutable holder for what is learned about one discovered Matter device: the isThingMatter flag,
 * device type, feature bits, discovery type, discriminator and an untyped parse object. Values are
 * set one at a time through setters, except featureInfo, which is public and has its fields
 * written directly.
 */
package com.calverex.sdk.matter.discover.bean;

import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.bean.MatterFeatureInfo;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

public class DiscoveryBean {
    private boolean isThingMatter;
    private MatterDeviceTypeEnum deviceType;
    /**
     * Created with the bean, so it is non-null unless a caller assigns null; writers fill its
     * fields in place rather than replacing it.
     */
    public MatterFeatureInfo featureInfo = new MatterFeatureInfo();

    private DiscoveryResult.DiscoveryType discoveryType;
    /**
     * Defaults to 0 until a setter runs, so 0 cannot be told apart from an unset discriminator.
     */
    private int discoveryDiscriminator;

    /**
     * Typed as Object, so readers must cast it to the type they expect.
     */
    private Object parseObject;

    public MatterDeviceTypeEnum getDeviceType(){
        return deviceType;
    }

    public int getDiscoveryDiscriminator() {
        return discoveryDiscriminator;
    }

    public DiscoveryResult.DiscoveryType getDiscoveryType() {
        return discoveryType;
    }

    public Object getParseObject() {
        return parseObject;
    }

    public boolean isThingMatter() {
        return isThingMatter;
    }

    public void setDeviceType(MatterDeviceTypeEnum deviceType) {
        this.deviceType = deviceType;
    }

    public void setDiscoveryDiscriminator(int discoveryDiscriminator) {
        this.discoveryDiscriminator = discoveryDiscriminator;
    }

    public void setDiscoveryType(DiscoveryResult.DiscoveryType discoveryType) {
        this.discoveryType = discoveryType;
    }

    public void setParseObject(Object parseObject) {
        this.parseObject = parseObject;
    }

    public void setThingMatter(boolean thingMatter) {
        isThingMatter = thingMatter;
    }

    /**
     * featureInfo and parseObject are printed through their own toString methods, and null fields
     * print as "null".
     */
    @Override
    public String toString() {
        return "DiscoveryBean{" +
                "isThingMatter=" + isThingMatter +
                ", deviceType=" + deviceType +
                ", featureInfo=" + featureInfo +
                ", discoveryType=" + discoveryType +
                ", discoveryDiscriminator=" + discoveryDiscriminator +
                ", parseObject=" + parseObject +
                '}';
    }
}
