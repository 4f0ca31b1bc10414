package com.calverex.smart.sdk.api;

import java.util.Map;

/**
 * 自定义配网接口
 * <p>
 * 若客户有自定义的扫描，发现，连接的逻辑。可以直接使用该接口的函数直接进行第三和第四步骤！
 * 若客户有自定义的局域网发现模块。可以直接使用 thing 后续时序模块！
 * 若客户需要使用 thing 网络授权。可执行获取授权 token 数据，然后通过该接口的函数直接进行第四步骤！
 *
 * @see IThingMultiModeActivator
 */
public interface IThingSelfActivator {

    /**
     * 使用蓝牙 mesh 以外的蓝牙配网
     * 蓝牙单品、蓝牙网关,蓝牙 LongRange,蓝牙 Wifi
     *
     * @param homeId       家庭 id
     * @param uuid         设备蓝牙 uuid
     * @param productId    产品 id
     * @param mac          设备蓝牙 mac
     * @param extendsData  清参考 ConstantServer mesh 添加的特殊数据
     * @param bindData     获取的绑定凭证数据 {@link IThingTokenActivatorGetToken#getToken(long, IThingTokenActivatorGetTokenListener)}  中的
     *                     key 为 token 的数据
     * @param detectListener 配网监听器
     */
    void activateBTDevice(long homeId,
                          String uuid,
                          String productId,
                          String mac,
                          Map<String, Object> extendsData,
                          Map<String, Object> bindData,
                          IThingDevActivatorListener detectListener);

    /**
     * 使用蓝牙单品配网请求部分状态场景
     *
     * @param homeId         家庭 id
     * @param uuid           设备蓝牙 uuid
     * @param mac            设备蓝牙 mac
     * @param extendsData    清参考 ConstantServer mesh 添加的特殊数据
     * @param bindData       获取的绑定凭证数据 {@link IThingTokenActivatorGetToken#getToken(long, IThingTokenActivatorGetTokenListener)}  中的
     *                       key 为 token 的数据
     * @param detectListener 配网监听器
     */
    void activateBTDeviceV2(long homeId,
                            String uuid,
                            String mac,
                            Map<String, Object> extendsData,
                            Map<String, Object> bindData,
                            IThingDevActivatorListener detectListener);

}
