/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

public interface OpenCommissioningCallback {
    void onError(int status, long deviceId);

    void onSuccess(long deviceId, String manualPairingCode, String qrCode);
}
