/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

public final class AttestationInfo {
    private final byte[] dac;
    private final byte[] pai;
    private final int vendorId;
    private final int productId;

    public AttestationInfo(byte[] dac, byte[] pai, int vendorId, int productId) {
        this.dac = dac;
        this.pai = pai;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    public byte[] getDAC() {
        return dac;
    }

    public byte[] getPAI() {
        return pai;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }
}
