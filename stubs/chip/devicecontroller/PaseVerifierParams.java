/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

public final class PaseVerifierParams {
    private final long setupPincode;
    private final byte[] pakeVerifier;

    public PaseVerifierParams(long setupPincode, byte[] pakeVerifier) {
        this.setupPincode = setupPincode;
        this.pakeVerifier = pakeVerifier;
    }

    public long getSetupPincode() {
        return setupPincode;
    }

    public byte[] getPakeVerifier() {
        return pakeVerifier;
    }
}
