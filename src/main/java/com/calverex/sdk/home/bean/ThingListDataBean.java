/*
 * Gathers what was loaded for one home into one holder: devices, groups, four kinds of mesh,
 * products, shared devices and groups, sort order, the home itself and a relation string. Setters
 * and getters store and return each value as given. addDevices and addProducts later extend the
 * device and product lists, creating them when none were set. Fields never set stay null.
 */
package com.calverex.sdk.home.bean;

import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.sdk.bean.BeaconMeshBean;
import com.calverex.smart.sdk.bean.BleMeshBean;
import com.calverex.smart.sdk.bean.BlueMeshBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.SigMeshBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A home's payload from the batch API: devices, groups, meshes, products, shared devices and groups, sort order and relations.
 */
public class ThingListDataBean {
    /**
     * Owned devices. addDevices appends to this same list object, so a list passed to
     * setDeviceRespBeen also receives the appended devices and must support addAll.
     */
    private List<DeviceRespBean> deviceRespBeen;
    private List<GroupRespBean> groupBeen;
    private List<BlueMeshBean> meshBeen;
    private List<SigMeshBean> sigMeshBeen;
    private List<BeaconMeshBean> beacons;
    private List<BleMeshBean> bleMeshBeen;
    /**
     * Products. addProducts appends here the same way addDevices does for devices.
     */
    private List<ProductBean> productBeen;
    /**
     * Shared devices and groups are kept apart from deviceRespBeen and groupBeen, and addDevices
     * never touches them.
     */
    private List<DeviceRespBean> deviceRespShareList;
    private List<GroupRespBean> groupRespShareList;
    private List<DeviceSortResponseBean> deviceSortResponseBeans;
    private HomeResponseBean homeResponseBean;
    private String relation;

    public List<DeviceRespBean> getDeviceRespBeen() {
        return deviceRespBeen;
    }

    public void setDeviceRespBeen(List<DeviceRespBean> deviceRespBeen) {
        this.deviceRespBeen = deviceRespBeen;
    }

    public List<GroupRespBean> getGroupBeen() {
        return groupBeen;
    }

    public void setGroupBeen(List<GroupRespBean> groupBeen) {
        this.groupBeen = groupBeen;
    }

    public List<BlueMeshBean> getMeshBeen() {
        return meshBeen;
    }

    public void setMeshBeen(List<BlueMeshBean> meshBeen) {
        this.meshBeen = meshBeen;
    }

    public List<SigMeshBean> getSigMeshBeen() {
        return sigMeshBeen;
    }

    public void setSigMeshBeen(List<SigMeshBean> sigMeshBeen) {
        this.sigMeshBeen = sigMeshBeen;
    }

    public List<BeaconMeshBean> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<BeaconMeshBean> beacons) {
        this.beacons = beacons;
    }

    public List<BleMeshBean> getBleMeshBeen() {
        return bleMeshBeen;
    }

    public void setBleMeshBeen(List<BleMeshBean> bleMeshBeen) {
        this.bleMeshBeen = bleMeshBeen;
    }

    public List<ProductBean> getProductBeen() {
        return productBeen;
    }

    public void setProductBeen(List<ProductBean> productBeen) {
        this.productBeen = productBeen;
    }

    public List<DeviceRespBean> getDeviceRespShareList() {
        return deviceRespShareList;
    }

    public void setDeviceRespShareList(List<DeviceRespBean> deviceRespShareList) {
        this.deviceRespShareList = deviceRespShareList;
    }

    public List<GroupRespBean> getGroupRespShareList() {
        return groupRespShareList;
    }

    public void setGroupRespShareList(List<GroupRespBean> groupRespShareList) {
        this.groupRespShareList = groupRespShareList;
    }

    public List<DeviceSortResponseBean> getDeviceSortResponseBeans() {
        return deviceSortResponseBeans;
    }

    public void setDeviceSortResponseBeans(List<DeviceSortResponseBean> deviceSortResponseBeans) {
        this.deviceSortResponseBeans = deviceSortResponseBeans;
    }

    public HomeResponseBean getHomeResponseBean() {
        return homeResponseBean;
    }

    public void setHomeResponseBean(HomeResponseBean homeResponseBean) {
        this.homeResponseBean = homeResponseBean;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /** Appends devices (e.g. the home's local devices) to the device list. */
    public void addDevices(List<? extends DeviceRespBean> devices) {
        // A null list adds nothing and leaves the field as it was, even when the field is null.
        if (devices == null) {
            return;
        }
        // Creates the list on first use, so after a call with an empty list the field is an empty
        // list rather than null.
        if (deviceRespBeen == null) {
            deviceRespBeen = new ArrayList<>();
        }
        // Appends in the given order after any devices already there, with no duplicate check; the
        // same device passed twice appears twice.
        deviceRespBeen.addAll(devices);
    }

    /**
     * Same steps as addDevices: null adds nothing, a missing list is created, and products are
     * appended with no duplicate check.
     */
    public void addProducts(List<? extends ProductBean> products) {
        if (products == null) {
            return;
        }
        if (productBeen == null) {
            productBeen = new ArrayList<>();
        }
        productBeen.addAll(products);
    }
}
