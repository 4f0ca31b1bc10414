/*
 * Issues a Matter operational certificate chain for the node being commissioned. The controller
 * calls onNOCChainGenerationNeeded, and the work moves onto ThingExecutor. From there the CSR goes
 * to a MatterRequestBusiness request, and its asynchronous listener hands the returned NOC back to
 * the CHIP controller. Singleton state is read when the request runs: the commissioner to notify
 * and the shouldUseCat flag. So setCommissioner and shouldUseCat or shouldNotUseCat must be called
 * before commissioning reaches this step. Every failure path reports
 * ERROR_CODE_GENERATE_NOC_CHAIN_ERROR through the commissioner.
 */
package com.calverex.sdk.matter.presenter;

import android.util.Base64;

import chip.devicecontroller.AttestationInfo;
import chip.devicecontroller.CSRInfo;
import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ControllerParams;

import com.calverex.sdk.matter.bean.FabricInfo;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matterlib.ThingCommissionMatterDevice;
import com.calverex.sdk.matterlib.MatterRequestBusiness;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;

public enum MatterNocChainIssuer implements ChipDeviceController.NOCChainIssuer {
    INSTANCE;
    
    private static final String TAG = "thing_matter _MatterNocChainIssuer";
    /**
     * Receives failWithError on each failure path; while it is null, failures are only logged and
     * nothing is reported to the caller.
     */
    private ThingCommissionMatterDevice commissioner;
    /**
     * Sent with each NOC request; false until shouldUseCat() is called, and shouldNotUseCat() sets
     * it back.
     */
    private boolean shouldUseCat = false;
    /**
     * Held only for callers of getCats; null until setCats is called.
     */
    private long[] cats = null;

    public long[] getCats() {
        return this.cats;
    }

    public void onNOCChainGenerationNeeded(final CSRInfo csrInfo, AttestationInfo attestationInfo) {
        ThingExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {

            public void run() {
                L.i(MatterNocChainIssuer.TAG, "onNOCChainGenerationNeeded");
                byte[] csr = csrInfo.getCSR();
                ChipDeviceControllerManager chipDeviceController = ChipDeviceControllerManager.getInstance();
                // A pending node id of 0 means no node is being commissioned, so no request is
                // sent and the branch at the end of run reports the failure.
                final long currentDeviceID = chipDeviceController.getPendingNodeId();
                if (currentDeviceID != 0) {
                    FabricInfo fabricInfo = chipDeviceController.getFabricInfo();
                    // Root cert and node id are captured before the network call, so the success
                    // callback builds the chain from the fabric values read at request time.
                    final String rootCert = fabricInfo.rcac;
                    final long deviceId = fabricInfo.nodeId;
                    // The CSR is sent Base64-encoded with flag 0 (Base64.DEFAULT), and the
                    // returned noc string is decoded with the same flag below.
                    new MatterRequestBusiness().issueNocWithOptions(fabricInfo.ownerId, currentDeviceID, 1, Base64.encodeToString(csr, 0), MatterNocChainIssuer.this.shouldUseCat, new Business.ResultListener<FabricInfo>() {

                        @Override
                        public void onSuccess(BusinessResponse response, FabricInfo result1, String apiName) {
                            byte[] noc = Base64.decode(result1.noc, 0);
                            ControllerParams.Builder controllerParamsBuilder = ControllerParams.newBuilder();
                            // The admin subject is the fabric's own node id, not the id of the
                            // node being commissioned.
                            controllerParamsBuilder.setAdminSubject(deviceId);
                            controllerParamsBuilder.setRootCertificate(Base64.decode(rootCert, 0));
                            controllerParamsBuilder.setOperationalCertificate(noc);
                            controllerParamsBuilder.setIpk(ChipDeviceControllerManager.IPK);
                            // No intermediate certificate is supplied, so the chain handed over is
                            // the root certificate plus the NOC only.
                            controllerParamsBuilder.setIntermediateCertificate(new byte[0]);
                            ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
                            L.d(MatterNocChainIssuer.TAG, "NOCValue (" + noc.length + ") = \n{\n" + result1.noc + "\n}");
                            if (controller != null) {
                                // A nonzero return counts as failure; a zero return ends the
                                // callback with nothing more to do.
                                int result2 = controller.onNOCChainGeneration(controllerParamsBuilder.build());
                                if (result2 != 0) {
                                    L.e("Thing_matter", "[MatterNocChainIssuer] ChipDeviceController onNOCChainGeneration failed: " + result2);
                                    // The field is copied to a local, so the null check and the
                                    // call use the same reference even if setCommissioner runs in
                                    // between.
                                    ThingCommissionMatterDevice commissioner = MatterNocChainIssuer.this.commissioner;
                                    if (commissioner != null) {
                                        commissioner.failWithError(MatterErrorCode.ERROR_CODE_GENERATE_NOC_CHAIN_ERROR, "NOC chain generation failed.");
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            L.e("Thing_matter", "[MatterNocChainIssuer] ChipDeviceController is empty");
                            ThingCommissionMatterDevice commissioner2 = MatterNocChainIssuer.this.commissioner;
                            if (commissioner2 != null) {
                                commissioner2.failWithError(MatterErrorCode.ERROR_CODE_GENERATE_NOC_CHAIN_ERROR, "Device controller is empty.");
                            }
                        }

                        @Override
                        public void onFailure(BusinessResponse response, FabricInfo result, String apiName) {
                            L.e("Thing_matter", "[MatterNocChainIssuer] generateNoc failed");
                            ThingCommissionMatterDevice commissioner = MatterNocChainIssuer.this.commissioner;
                            if (commissioner != null) {
                                // The server's error message is passed through as the failure
                                // text.
                                commissioner.failWithError(MatterErrorCode.ERROR_CODE_GENERATE_NOC_CHAIN_ERROR, response.getErrorMsg());
                            }
                        }
                    });
                    return;
                }
                L.e("Thing_matter", "[MatterNocChainIssuer] The current currentCommissioningNodeId is 0");
                ThingCommissionMatterDevice commissioner = MatterNocChainIssuer.this.commissioner;
                if (commissioner != null) {
                    commissioner.failWithError(MatterErrorCode.ERROR_CODE_GENERATE_NOC_CHAIN_ERROR, "The current commission node id is 0.");
                }
            }
        });
    }

    public void setCommissioner(ThingCommissionMatterDevice commissioner2) {
        this.commissioner = commissioner2;
    }

    public void setCats(long[] cats) {
        this.cats = cats;
    }

    /**
     * Affects only requests whose run starts after this call, since the flag is read inside run.
     */
    public void shouldUseCat() {
        this.shouldUseCat = true;
    }

    public void shouldNotUseCat() {
        this.shouldUseCat = false;
    }
}
