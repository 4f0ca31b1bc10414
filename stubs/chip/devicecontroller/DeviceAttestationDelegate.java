/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

public interface DeviceAttestationDelegate {
    void onDeviceAttestationCompleted(long devicePtr, AttestationInfo attestationInfo, int errorCode);
}
