/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.Status;

public interface WriteAttributesCallback {
    void onError(ChipAttributePath attributePath, Exception ex);

    void onResponse(ChipAttributePath attributePath, Status status);

    default void onDone() {
    }
}
