/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

import chip.devicecontroller.model.InvokeElement;

public interface InvokeCallback {
    void onError(Exception e);

    void onResponse(InvokeElement invokeElement, long successCode);
}
