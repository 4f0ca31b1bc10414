/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller.model;

import java.util.HashMap;
import java.util.Map;

public final class ClusterState {
    private final Map<Long, AttributeState> attributes = new HashMap<>();

    public AttributeState getAttributeState(long attributeId) {
        return attributes.get(attributeId);
    }

    public Map<Long, AttributeState> getAttributeStates() {
        return attributes;
    }
}
