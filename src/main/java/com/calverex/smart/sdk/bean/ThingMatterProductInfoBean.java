/*
 * Plain record of a product id, name and icon. All three are public strings that stay null until
 * assigned, and toString prints each in quotes.
 */
package com.calverex.smart.sdk.bean;

public class ThingMatterProductInfoBean {
    public String productId;

    public String name;
    public String icon;

    @Override
    public String toString() {
        return "ThingMatterProductInfoBean{" +
                "productId='" + productId + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
