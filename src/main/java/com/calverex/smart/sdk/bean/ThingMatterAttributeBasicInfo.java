/*
 * Mutable serializable holder for a device's descriptive attributes: vendor and product names and
 * ids, node label, location, hardware and software versions each as a number and a string, product
 * URL and label, serial number and unique id. Values enter only through setters and leave through
 * getters or toString. Nothing is derived or checked, so each field holds exactly what was last
 * set.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class ThingMatterAttributeBasicInfo implements Serializable {
    private String vendorName;
    /**
     * vendorId is an int while productId below is a long, so the two ids need different types at
     * the setter call sites.
     */
    private int vendorId;
    private String productName;
    private long productId;
    private String nodeLabel;
    private String location;
    /**
     * Each version exists twice, as a number and as a display string. Nothing ties the pair
     * together, so a caller that updates one must also set the other if the two are to agree.
     */
    private long hardwareVersion;
    private String hardwareVersionString;
    /**
     * Same number-and-string pairing as the hardware version above.
     */
    private long softwareVersion;
    private String softwareVersionString;
    private String productURL;
    private String productLabel;
    /**
     * Like the other string fields, serialNumber and uniqueId stay null until set.
     */
    private String serialNumber;
    private String uniqueId;

    public long getHardwareVersion() {
        return hardwareVersion;
    }

    public String getHardwareVersionString() {
        return hardwareVersionString;
    }

    public String getLocation() {
        return location;
    }

    public String getNodeLabel() {
        return nodeLabel;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductLabel() {
        return productLabel;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductURL() {
        return productURL;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getSoftwareVersion() {
        return softwareVersion;
    }

    public String getSoftwareVersionString() {
        return softwareVersionString;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setHardwareVersion(long hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setHardwareVersionString(String hardwareVersionString) {
        this.hardwareVersionString = hardwareVersionString;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNodeLabel(String nodeLabel) {
        this.nodeLabel = nodeLabel;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProductLabel(String productLabel) {
        this.productLabel = productLabel;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSoftwareVersion(long softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setSoftwareVersionString(String softwareVersionString) {
        this.softwareVersionString = softwareVersionString;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Accepts any int, including negatives; no range is enforced.
     */
    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * String fields print inside single quotes and numeric ones without, so a null string shows as
     * 'null' while an unset number shows as 0.
     */
    @Override
    public String toString() {
        return "ThingMatterAttributeBasicInfo{" +
                "vendorName='" + vendorName + '\'' +
                ", vendorId=" + vendorId +
                ", productName='" + productName + '\'' +
                ", productId=" + productId +
                ", nodeLabel='" + nodeLabel + '\'' +
                ", location='" + location + '\'' +
                ", hardwareVersion=" + hardwareVersion +
                ", hardwareVersionString='" + hardwareVersionString + '\'' +
                ", softwareVersion=" + softwareVersion +
                ", softwareVersionString='" + softwareVersionString + '\'' +
                ", productURL='" + productURL + '\'' +
                ", productLabel='" + productLabel + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                '}';
    }
}
