/*
 * Handles the result of writing an access control list to a connected device. On success it marks
 * access as granted on the manager and then sends the bind notification with the fields captured
 * in bindCallback. An error is only logged, and nothing is sent.
 */
package com.calverex.sdk.matterlib;

import chip.devicecontroller.ChipClusters;

import com.calverex.smart.android.common.utils.L;

public class AccessControlListCallback implements ChipClusters.DefaultClusterCallback {

    public final BindNotificationCallback bindCallback;

    public AccessControlListCallback(BindNotificationCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    @Override
    public void onError(Exception error) {
        L.w(ThingMatterActivatorManager.TAG, "writeAccessControlList onError: " + error.getMessage());
    }

    @Override
    public void onSuccess() {
        // This is recorded before sending, so later notifyGatewayBindDevice calls on this manager
        // skip the ACL step.
        bindCallback.manager.setAccessControlGranted(true);
        L.i(ThingMatterActivatorManager.TAG, "sendBindDeviceNotification writeAccessControlList success");
        // 下发acl 成功
        ThingMatterActivatorManager.sendBindNotification(bindCallback.ipAndPort, bindCallback.compressedFabricId, bindCallback.powerSourceFeature, bindCallback.nodeId, bindCallback.deviceIds, bindCallback.source, bindCallback.protocolType);
    }

}
