/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

/**
 * A builder gathers fabric, certificate and key settings, and build() copies them into final
 * fields with no checks. Unset values keep the builder's defaults: fabric 1, vendor 0xFFF1,
 * failsafe 30 seconds, zero port and subject, null arrays and delegate. This stub exposes only the
 * fabric ID, root and operational certificates and admin subject. The port, vendor ID, failsafe
 * time, keypair delegate, intermediate certificate and IPK are stored but cannot be read back.
 */
public final class ControllerParams {
    final long fabricId;
    final int udpListenPort;
    final int controllerVendorId;
    final int failsafeTimerSeconds;
    final KeypairDelegate keypairDelegate;
    final byte[] rootCertificate;
    final byte[] intermediateCertificate;
    final byte[] operationalCertificate;
    final byte[] ipk;
    final long adminSubject;

    private ControllerParams(Builder b) {
        fabricId = b.fabricId;
        udpListenPort = b.udpListenPort;
        controllerVendorId = b.controllerVendorId;
        failsafeTimerSeconds = b.failsafeTimerSeconds;
        keypairDelegate = b.keypairDelegate;
        rootCertificate = b.rootCertificate;
        intermediateCertificate = b.intermediateCertificate;
        operationalCertificate = b.operationalCertificate;
        ipk = b.ipk;
        adminSubject = b.adminSubject;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getFabricId() {
        return fabricId;
    }

    public byte[] getRootCertificate() {
        return rootCertificate;
    }

    public byte[] getOperationalCertificate() {
        return operationalCertificate;
    }

    public long getAdminSubject() {
        return adminSubject;
    }

    public static final class Builder {
        private long fabricId = 1;
        private int udpListenPort;
        private int controllerVendorId = 0xFFF1;
        private int failsafeTimerSeconds = 30;
        private KeypairDelegate keypairDelegate;
        private byte[] rootCertificate;
        private byte[] intermediateCertificate;
        private byte[] operationalCertificate;
        private byte[] ipk;
        private long adminSubject;

        public Builder setFabricId(long fabricId) {
            this.fabricId = fabricId;
            return this;
        }

        public Builder setUdpListenPort(int udpListenPort) {
            this.udpListenPort = udpListenPort;
            return this;
        }

        public Builder setControllerVendorId(int controllerVendorId) {
            this.controllerVendorId = controllerVendorId;
            return this;
        }

        public Builder setFailsafeTimerSeconds(int failsafeTimerSeconds) {
            this.failsafeTimerSeconds = failsafeTimerSeconds;
            return this;
        }

        public Builder setKeypairDelegate(KeypairDelegate keypairDelegate) {
            this.keypairDelegate = keypairDelegate;
            return this;
        }

        public Builder setRootCertificate(byte[] rootCertificate) {
            this.rootCertificate = rootCertificate;
            return this;
        }

        public Builder setIntermediateCertificate(byte[] intermediateCertificate) {
            this.intermediateCertificate = intermediateCertificate;
            return this;
        }

        public Builder setOperationalCertificate(byte[] operationalCertificate) {
            this.operationalCertificate = operationalCertificate;
            return this;
        }

        public Builder setIpk(byte[] ipk) {
            this.ipk = ipk;
            return this;
        }

        public Builder setAdminSubject(long adminSubject) {
            this.adminSubject = adminSubject;
            return this;
        }

        public ControllerParams build() {
            return new ControllerParams(this);
        }
    }
}
