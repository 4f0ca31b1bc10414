/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ChipEventPath;
import chip.devicecontroller.model.NodeState;

public interface ReportCallback {
    void onError(ChipAttributePath attributePath, ChipEventPath eventPath, Exception e);

    void onReport(NodeState nodeState);

    default void onDone() {
    }
}
