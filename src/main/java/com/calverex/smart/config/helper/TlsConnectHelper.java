/*
 * Opens a TLS channel to a device at a given IP and port and sends encrypted payloads over it.
 * Both connect methods retry the native channel creation, treating a return of 0 as success and
 * anything else as failure. After each failed attempt they close the channel before trying again.
 * sendData assumes one of the connect methods has already succeeded, since it writes to the
 * channel that they opened.
 */
package com.calverex.smart.config.helper;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.device.ThingNetworkInterface;

public class TlsConnectHelper {
    private static final String TAG = "AP_TlsConnectHelper";

    /**
     * 以输入的IP和端口为基础，建立TLS连接
     *
     * @param ip    设备ip
     * @param port  设备端口
     * @param times 重试次数
     * @param noms  每次重试间隔，毫秒（ms）
     */
    public static boolean connectHelper(String ip, int port, int times, long noms) {
        L.i(TAG, "[thingApConfigTag] connectHelper ip = " + ip + ", port:" + port);
        // Starts at 0, but it is overwritten on the first pass, so only the value from the last
        // attempt decides the result.
        int isSecureChannelCreated = 0;
        int tryTimes = 0;
        // The loop runs while tryTimes <= times, so it makes up to times + 1 attempts; with times
        // = 2 it tries at most three times.
        do {
            isSecureChannelCreated = ThingNetworkInterface.createTlsChannel(ip, port, 0L);
            L.i(TAG, "[thingApConfigTag] connectSecureChannel tls state = " + isSecureChannelCreated);
            // Closing after a failed attempt lets the next createTlsChannel call start from a
            // fresh channel.
            if (isSecureChannelCreated != 0) {
                ThingNetworkInterface.closeTlsChannel();
            }
            // This sleep is outside the failure branch, so the method waits noms even after a
            // successful attempt. An interrupted sleep is logged and the loop carries on.
            try {
                Thread.sleep(noms);
            } catch (InterruptedException e) {
                L.e(TAG, "[thingApConfigTag] e -> " + e.getMessage());
            }
            tryTimes++;
        } while (isSecureChannelCreated != 0 && tryTimes <= times);

        if (isSecureChannelCreated != 0) {
            L.i(TAG, "[thingApConfigTag] connectSecureChannel tls fail");
            return false;
        }
        L.i(TAG, "[thingApConfigTag] connectSecureChannel tls success");
        return true;
    }

    /**
     * 以输入的IP,端口,PIN,UUID为基础，建立TLS连接
     *
     * @param ip    设备ip
     * @param port  设备端口
     * @param times 重试次数
     * @param noms  每次重试间隔，毫秒（ms）
     * @param pin   设备PIN
     * @param uuid  设备UUID
     */
    public static boolean connectHelperWithKey(String pin, String uuid, String ip, int port, int times, long noms) {
        L.i(TAG, "[thingApConfigTag] connectHelperWithKey ip = " + ip + ", port:" + port + ",uuid:" + uuid);
        int isSecureChannelCreated = 0;
        int tryTimes = 0;
        do {
            // Takes the same native path as createTlsChannel but also passes the device PIN and
            // UUID, which the native layer uses to set up the session.
            isSecureChannelCreated = ThingNetworkInterface.createSecurityTlsChannel(pin, uuid, ip, port, 0L);
            L.i(TAG, "[thingApConfigTag] connectHelperWithKey tls state = " + isSecureChannelCreated);
            if (isSecureChannelCreated != 0) {
                ThingNetworkInterface.closeTlsChannel();
                // Unlike connectHelper, this method waits only after a failure, so a successful
                // first attempt returns without any delay.
                try {
                    Thread.sleep(noms);
                } catch (InterruptedException e) {
                    L.e(TAG, "e -> " + e.getMessage());
                }
            }
            tryTimes++;
        } while (isSecureChannelCreated != 0 && tryTimes <= times);

        if (isSecureChannelCreated != 0) {
            L.i(TAG, "[thingApConfigTag] connectSecureChannel tls fail");
            return false;
        }
        L.i(TAG, "[thingApConfigTag] connectSecureChannel tls success");
        return true;
    }

    /**
     * 发送数据
     * 以建立TLS连接的接口为基础
     *
     * @param jsonBytes 待发送的数据
     * @param batCode   对应协议的protocol
     */
    public static boolean sendData(byte[] jsonBytes, int batCode) {
        // Encrypts with AES-GCM using LAN protocol version 3.5, with batCode as the frame type. A
        // null result ends the send before anything is written.
        byte[] encryptData =
                ThingNetworkInterface.encryptGcmDataForApConfigWithType(ThingNetworkInterface.ProtocolVersion.LAN_PROTOCOL_VERSION_3_5, jsonBytes, batCode);
        if (encryptData == null) {
            L.w(TAG, "[thingApConfigTag] encryptData is null,maybe change net");
            return false;
        }
        int sendResult = ThingNetworkInterface.asyncSendOverTlsChannel(encryptData, encryptData.length);
        L.i(TAG, "[thingApConfigTag] sendData sendResult = " + sendResult);
        // A send status of 0 counts as success; any other value returns false.
        return sendResult == 0;
    }
}
