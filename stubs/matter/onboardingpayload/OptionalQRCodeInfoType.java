/*
 * Stand-in for CHIP's onboarding-payload library: the value type of an optional QR-code field.
 */
package matter.onboardingpayload;

public enum OptionalQRCodeInfoType {
    TYPE_UNKNOWN, TYPE_STRING, TYPE_INT32, TYPE_INT64, TYPE_UINT32, TYPE_UINT64
}
