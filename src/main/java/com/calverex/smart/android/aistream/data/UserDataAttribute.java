/*
 * Holds one client-defined attribute as an attribute type code, a payload type code and a string
 * value. Fill it in through the three-argument constructor, or through the empty one followed by
 * the public fields. toString prints all three for logging.
 */
package com.calverex.smart.android.aistream.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserDataAttribute {

    @Retention(RetentionPolicy.SOURCE)
    public @interface PayloadDataType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AttributeType {
    }

    public UserDataAttribute(int attributeType, int payloadType, String payloadValue) {
        this.attributeType = attributeType;
        this.payloadType = payloadType;
        this.payloadValue = payloadValue;
    }

    /**
     * attribute-type
     *
     * @see AttributeType
     */
    @AttributeType
    public int attributeType;


    /**
     * payload-type
     *
     * @see PayloadDataType
     */
    @PayloadDataType
    public int payloadType;

    /**
     * payload-value
     */
    public String payloadValue;

    /**
     * Leaves both type codes at 0 and payloadValue null until the fields are assigned.
     */
    public UserDataAttribute() {
    }

    @Override
    public String toString() {
        return "UserDataAttribute{" +
                "attributeType=" + attributeType +
                ", payloadType=" + payloadType +
                ", payloadValue='" + payloadValue + '\'' +
                '}';
    }
}
