/*
 * A Runnable that holds what is needed to open a commissioning window on an executor thread. It
 * first publishes the node's network location to NsdResolver, then asks the controller to open the
 * pairing window with the passcode's duration, iteration, discriminator and PIN. The result is
 * reported through a PairingWindowCallback bound to this task.
 */
package com.calverex.sdk.matterlib;

import chip.devicecontroller.ChipDeviceController;

import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

public class PairingWindowTask implements Runnable {
  public final MatterPipeline pipeline;
  public final ThingMatterDeviceBean bean;
  public final ChipDeviceController controller;
  public final long devicePointer;
  public final IThingMatterMultipleFabricDevice.MultipleFabricPasscode passcode;
  /**
   * PairingWindowCallback reads this callback, together with passcode, to report the outcome.
   */
  public final IThingDataCallback callback;

  public PairingWindowTask(MatterPipeline pipeline, ThingMatterDeviceBean bean, ChipDeviceController controller,
                           long devicePointer, IThingMatterMultipleFabricDevice.MultipleFabricPasscode passcode, IThingDataCallback callback) {
    this.pipeline = pipeline;
    this.bean = bean;
    this.controller = controller;
    this.devicePointer = devicePointer;
    this.passcode = passcode;
    this.callback = callback;
  }

  public void run() {
    MatterPipeline.resolveNetworkLocation(bean, controller);
    controller.openPairingWindowWithPINCallback(devicePointer, passcode.duration, passcode.iteration, passcode.discriminator,
            passcode.passcode, new PairingWindowCallback(this));
  }
}
