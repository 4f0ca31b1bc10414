/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

public interface KeypairDelegate {
    void generatePrivateKey() throws KeypairException;

    byte[] createCertificateSigningRequest() throws KeypairException;

    byte[] getPublicKey() throws KeypairException;

    byte[] ecdsaSignMessage(byte[] message) throws KeypairException;

    /** Unchecked in this fork: callers catch it around delegates that do not declare it. */
    class KeypairException extends RuntimeException {
        public KeypairException(String message) {
            super(message);
        }
    }
}
