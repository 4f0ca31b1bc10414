/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

public final class CSRInfo {
    private final byte[] nonce;
    private final byte[] elements;
    private final byte[] elementsSignature;
    private final byte[] csr;

    public CSRInfo(byte[] nonce, byte[] elements, byte[] elementsSignature, byte[] csr) {
        this.nonce = nonce;
        this.elements = elements;
        this.elementsSignature = elementsSignature;
        this.csr = csr;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getElements() {
        return elements;
    }

    public byte[] getElementsSignature() {
        return elementsSignature;
    }

    public byte[] getCSR() {
        return csr;
    }
}
