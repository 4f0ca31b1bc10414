/*
 * Creates groups in a home and lists the devices that may join them, with results through
 * IThingResultCallback. The plain and builder-based forms return the new group id as a Long. The
 * Thread form takes a parent id and returns a GroupRespBean, and the Zigbee form creates an empty
 * group on a mesh and returns a CloudZigbeeGroupCreateBean. Each kind has its own device-list
 * query.
 */
package com.calverex.smart.home.sdk.api;

import com.calverex.smart.home.sdk.builder.GroupCreateBuilder;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.sdk.bean.CloudZigbeeGroupCreateBean;
import com.calverex.smart.sdk.bean.GroupDeviceBean;

import java.util.List;

/**
 * Creating groups in a home, and the devices that can join a group.
 */
public interface IThingGroupModel {
    void createNewGroup(long homeId, String productId, String name, List<String> devIds, IThingResultCallback<Long> callback);

    /**
     * The builder form of group creation; like createNewGroup, it yields the new group id.
     */
    void createCommonGroup(GroupCreateBuilder builder, IThingResultCallback<Long> callback);

    /**
     * Unlike createNewGroup, this takes a parentId and yields a GroupRespBean rather than a bare
     * id.
     */
    void createThreadGroup(long homeId, String productId, String name, List<String> devIds, String parentId,
                           IThingResultCallback<GroupRespBean> callback);

    /**
     * Takes no device ids, so the group starts empty; groupType is passed as a raw int.
     */
    void createZigbeeEmptyGroup(String meshId, long homeId, String name, int groupType, String productId,
                                IThingResultCallback<CloudZigbeeGroupCreateBean> callback);

    void getGroupDeviceList(long homeId, long groupId, String productId, IThingResultCallback<List<GroupDeviceBean>> callback);

    /**
     * The Thread and Zigbee list queries add a parentId to the home, group and product ids that
     * the plain query takes.
     */
    void getThreadGroupDeviceList(long homeId, long groupId, String productId, String parentId,
                                  IThingResultCallback<List<GroupDeviceBean>> callback);

    void getZigbeeGroupDeviceList(long homeId, long groupId, String productId, String parentId,
                                  IThingResultCallback<List<GroupDeviceBean>> callback);

    void onDestroy();
}
