/*
 * Stand-in for CHIP's onboarding-payload library (not served by a registry): the exception its
 * codecs throw on a malformed setup code.
 */
package matter.onboardingpayload;

public class OnboardingPayloadException extends Exception {
    public OnboardingPayloadException(String message) {
        super(message);
    }
}
