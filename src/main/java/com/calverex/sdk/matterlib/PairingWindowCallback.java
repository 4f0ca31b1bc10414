/*
 * Passes the result of opening a commissioning window with a PIN to the callback held by its
 * PairingWindowTask; on success it builds a SetupCodePayload with the QR code, the manual pairing
 * code and the requested duration.
 */
package com.calverex.sdk.matterlib;

import chip.devicecontroller.OpenCommissioningCallback;

import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;

public class PairingWindowCallback implements OpenCommissioningCallback {
  public final PairingWindowTask task;

  public PairingWindowCallback(PairingWindowTask task) {
    this.task = task;
  }

  public void onError(int status, long setupPinCode) {
    L.e("matter ThingPipeline", "open pairing window with PIN onError: " + status);
    if (task.callback != null) {
      task.callback.onError(MatterErrorCode.ERROR_CODE_LOCAL_EXCEPTION, "open pairing window failed: " + status);
    }
  }

  public void onSuccess(long deviceId, String manualPairingCode, String qrCode) {
    L.i("matter ThingPipeline", "open pairing window with PIN : qrCode=" + qrCode + " manualPairingCode=" + manualPairingCode);
    if (task.callback != null) {
      IThingMatterMultipleFabricDevice.SetupCodePayload setupCodePayload = new IThingMatterMultipleFabricDevice.SetupCodePayload(qrCode, manualPairingCode);
      // The duration is copied from the request passcode because the success signature carries no
      // duration.
      setupCodePayload.duration = task.passcode.duration;
      task.callback.onSuccess(setupCodePayload);
    }
  }
}
