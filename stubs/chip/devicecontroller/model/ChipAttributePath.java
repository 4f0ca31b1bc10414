/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller.model;

import java.util.Objects;

/**
 * This stub keeps plain numeric ids and has no wildcard paths, unlike the CHIP library, whose path
 * ids can be wildcards.
 */
public final class ChipAttributePath {
    private final int endpointId;
    private final long clusterId;
    private final long attributeId;

    private ChipAttributePath(int endpointId, long clusterId, long attributeId) {
        this.endpointId = endpointId;
        this.clusterId = clusterId;
        this.attributeId = attributeId;
    }

    public static ChipAttributePath newInstance(int endpointId, long clusterId, long attributeId) {
        return new ChipAttributePath(endpointId, clusterId, attributeId);
    }

    public int getEndpointId() {
        return endpointId;
    }

    public long getClusterId() {
        return clusterId;
    }

    public long getAttributeId() {
        return attributeId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChipAttributePath p && p.endpointId == endpointId && p.clusterId == clusterId
                && p.attributeId == attributeId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(endpointId, clusterId, attributeId);
    }

    @Override
    public String toString() {
        return endpointId + "/" + clusterId + "/" + attributeId;
    }
}
