/*
 * Stand-in for CHIP's onboarding-payload library: the discovery transports a setup code names,
 * in the order of their bits in the QR code's capability field (bit 0 soft AP, 1 BLE, 2 on network).
 */
package matter.onboardingpayload;

public enum DiscoveryCapability {
    SOFT_AP, BLE, ON_NETWORK
}
