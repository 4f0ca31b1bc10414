/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller.model;

import java.util.HashMap;
import java.util.Map;

/** A report: endpoints, their clusters and attributes. */
public final class NodeState {
    private final Map<Integer, EndpointState> endpoints = new HashMap<>();

    public EndpointState getEndpointState(int endpointId) {
        return endpoints.get(endpointId);
    }

    public Map<Integer, EndpointState> getEndpointStates() {
        return endpoints;
    }

    /** Adds one attribute to this report. */
    public void put(ChipAttributePath path, AttributeState state) {
        endpoints.computeIfAbsent(path.getEndpointId(), k -> new EndpointState()).getClusterStates()
                .computeIfAbsent(path.getClusterId(), k -> new ClusterState()).getAttributeStates()
                .put(path.getAttributeId(), state);
    }
}
