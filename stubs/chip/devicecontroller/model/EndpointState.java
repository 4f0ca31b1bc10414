/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller.model;

import java.util.HashMap;
import java.util.Map;

public final class EndpointState {
    private final Map<Long, ClusterState> clusters = new HashMap<>();

    public ClusterState getClusterState(long clusterId) {
        return clusters.get(clusterId);
    }

    public Map<Long, ClusterState> getClusterStates() {
        return clusters;
    }
}
