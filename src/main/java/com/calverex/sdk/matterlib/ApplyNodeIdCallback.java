/*
 * Takes the node id returned by MatterModel.activateDiscoveredDevice and starts the PASE step of
 * commissioning. On success it first sets whether MatterNocChainIssuer uses CATs, then passes it
 * the CATs, stores the node id on the shared DiscoveryResult, and builds PASEParameters from the
 * payload pin code, the result and the builder's gateway id. PaseConnectionManager then receives a
 * PairDeviceCallback chained to this object, which continues the flow. On failure the error goes
 * to connector.onEstablishPaseError, which may move on to another pending device or end the
 * attempt.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.control.ThingMatterController;
import com.calverex.sdk.matter.model.bean.MatterNodeId;
import com.calverex.sdk.matter.presenter.MatterNocChainIssuer;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.sdk.matter.util.CountdownUtil;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.bean.PASEParameters;

import java.util.Arrays;

public class ApplyNodeIdCallback implements IThingDataCallback<MatterNodeId> {
    /**
     * The three fields are shared down the callback chain: PairDeviceCallback and ReadUuidCallback
     * reach them through applyCallback, and later steps keep writing into result and payload.
     */
    public final ThingMatterConnector connector;
    public final DiscoveryResult result;
    public final SetupPayload payload;

    public ApplyNodeIdCallback(ThingMatterConnector connector, DiscoveryResult result, SetupPayload setupPayload) {
        this.connector = connector;
        this.result = result;
        this.payload = setupPayload;
    }

    @Override
    public void onSuccess(MatterNodeId matterNodeId) {
        L.d("thing_matter_pair ", "matterNodeId " + matterNodeId.nodeId + " cats " + Arrays.toString(matterNodeId.cats));
        // A node id that arrives after the countdown has timed out is dropped, so PASE never
        // starts once onTimeout has already reported failure.
        if (CountdownUtil.INSTANCE.isTimeout()) {
            return;
        }
        if (result.discoveryType == DiscoveryResult.DiscoveryType.BLE) {
            ThingMatterController.INSTANCE.setPairThingDevice(result.isThingMatter);
        }
        CertifiedUtil.logDebug(ThingMatterConnector.LOG_TAG, "apply node id success");
        // MatterNocChainIssuer is a singleton, so the CAT choice is set again on every attempt;
        // the CATs array is passed to it on both branches.
        if (MatterCommonUtil.isConfigOrNodeIdReuse(result)) {
            L.i("thing_matter_pair ", "gateway device use CATs");
            MatterNocChainIssuer.INSTANCE.shouldUseCat();
        } else {
            L.i("thing_matter_pair ", "not gateway device not use CATs");
            MatterNocChainIssuer.INSTANCE.shouldNotUseCat();
        }
        MatterNocChainIssuer.INSTANCE.setCats(matterNodeId.cats);
        long nodeId = matterNodeId.nodeId;
        // The node id is stored on the shared result because checkDevice later uses result.nodeId
        // for the commissioning pointer and for ConnectResult.nodeId.
        result.nodeId = nodeId;
        String gwId = connector.connectBuilder.getGwId();

        PASEParameters paramsDevice = new PASEParameters.PASEParametersBuilder()
                .setupPinCode(payload.setupPinCode)
                .discoveryResult(result)
                .gwId(gwId)
                .build();

        // The PairDeviceCallback holds this object and the node id, so the pairing result can
        // reach result, payload and connector, and can look up the commissioning pointer by node
        // id.
        PairDeviceCallback callback = new PairDeviceCallback(this, nodeId);
        PaseConnectionManager.getInstance().setPairCallback(callback);
        PaseConnectionManager.getInstance().establishPaseConnection(paramsDevice);
    }

    @Override
    public void onError(String errorCode, String error) {
        L.w(ThingMatterConnector.LOG_TAG, "[applyNodeId mNSD] Cloud distribution node id fail " + error);
        // Only the code "PERMISSION_DENIED" is mapped to NOT_HOME_PERMISSIONS; every other code is
        // passed on unchanged.
        if (TextUtils.equals("PERMISSION_DENIED", errorCode)) {
            errorCode = MatterErrorCode.NOT_HOME_PERMISSIONS;
        }
        connector.onEstablishPaseError(errorCode, error);
    }
}
